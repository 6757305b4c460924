/*
 * Gson model of one page of the replies under one comment (section/comment-child): the total count
 * and the page's replies, each with id, author avatar and nickname, text and time. LiveActivity
 * pages through it in its reply panel and ChildAdapter shows the rows.
 */
package com.example.sendeducation.Modle;

import java.util.List;

public class CommentChildModle {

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
            private String id;
            private String nickname;
            private String faceUrl;
            private String content;
            private String createTime;

            public String getId() {
                return id;
            }

            public String getNickname() {
                return nickname;
            }

            public String getFaceUrl() {
                return faceUrl;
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
