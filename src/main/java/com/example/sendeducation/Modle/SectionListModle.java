/*
 * Gson model of one page of a course's sections (section/list): the total count and the page's
 * sections, each with id, title, length text and start time. LiveActivity pages through it and
 * CourseLiveAdapter and CourseListAdapter show the rows.
 */
package com.example.sendeducation.Modle;

import java.util.List;

public class SectionListModle {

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
            private String title;
            private String timeLengthStr;
            private String startTime;

            public String getId() {
                return id;
            }

            public String getTitle() {
                return title;
            }

            public String getTimeLengthStr() {
                return timeLengthStr;
            }

            public String getStartTime() {
                return startTime;
            }
        }
    }
}
