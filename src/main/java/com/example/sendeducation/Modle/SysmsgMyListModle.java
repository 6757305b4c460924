/*
 * Gson model of one page of the user's system messages (sysmsg/mylist): the total count and the
 * page's messages, each with title, content and creation time. MsgActivity pages through it and
 * InformAdapter shows the rows.
 */
package com.example.sendeducation.Modle;

import java.util.List;

public class SysmsgMyListModle {

    private DataBeanX data;

    public DataBeanX getData() {
        return data;
    }

    public static class DataBeanX {
        private int total;
        private List<DataBean> data;

        public int getTotal() {
            return total;
        }

        public List<DataBean> getData() {
            return data;
        }

        public static class DataBean {
            private String title;
            private String content;
            private String createTime;

            public String getTitle() {
                return title;
            }

            public String getContent() {
                return content;
            }

            public String getCreateTime() {
                return createTime;
            }
        }
    }
}
