/*
 * Gson model of one page of course search results (course/search): the total count and the page's
 * courses, each with id, cover, title, teacher nickname and learner count. SearchActivity and
 * SearchResultActivity read it and CourseSearchAdapter shows the rows.
 */
package com.example.sendeducation.Modle;

import java.util.List;

public class CourseSearchModle {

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
            private String nickname;
            private int learnNum;

            public String getId() {
                return id;
            }

            public String getCover() {
                return cover;
            }

            public String getTitle() {
                return title;
            }

            public String getNickname() {
                return nickname;
            }

            public int getLearnNum() {
                return learnNum;
            }
        }
    }
}
