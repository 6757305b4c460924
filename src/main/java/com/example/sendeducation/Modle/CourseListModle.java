/*
 * Gson model of one page of the course catalogue (course/list): the total count and the page's
 * courses, each with id, cover, title, optional order text, learner count and whether it is
 * public. CourseActivity pages through it and CourseDetailsAdapter shows the rows.
 */
package com.example.sendeducation.Modle;

import java.util.List;

public class CourseListModle {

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
            private String cover;
            private String title;
            private String orderInfo;
            private int learnNum;
            private int isPublic;

            public String getId() {
                return id;
            }

            public String getCover() {
                return cover;
            }

            public String getTitle() {
                return title;
            }

            public String getOrderInfo() {
                return orderInfo;
            }

            public int getLearnNum() {
                return learnNum;
            }

            public int getIsPublic() {
                return isPublic;
            }
        }
    }
}
