/*
 * Gson model of one page of the user's course messages (sysmsg/mycourse): the total count and the
 * messages grouped by date, each group holding its entries (course id, message, status, cover,
 * time, title, content). MsgActivity flattens the groups into CourseItem rows.
 */
package com.example.sendeducation.Modle;

import java.util.List;

public class SysmsgMyCourseModle {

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
            private String date;
            private List<ListBean> list;

            public String getDate() {
                return date;
            }

            public List<ListBean> getList() {
                return list;
            }

            public static class ListBean {
                private String id;
                private String courseId;
                private String msg;
                private String courseStatus;
                private String cover;
                private String createTime;
                private String title;
                private String content;

                public String getId() {
                    return id;
                }

                public String getCourseId() {
                    return courseId;
                }

                public String getMsg() {
                    return msg;
                }

                public String getCourseStatus() {
                    return courseStatus;
                }

                public String getCover() {
                    return cover;
                }

                public String getCreateTime() {
                    return createTime;
                }

                public String getTitle() {
                    return title;
                }

                public String getContent() {
                    return content;
                }
            }
        }
    }
}
