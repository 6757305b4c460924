/*
 * Gson model of one page of section search results (section/search), recorded or live: the total
 * count and the page's sections, each with cover, title, teacher nickname, start time, length
 * text, play count and learner count, and the section id, course id and video address a tapped
 * row opens. SearchActivity and SearchResultActivity read it and SectionSearchAdapter shows the
 * rows.
 */
package com.example.sendeducation.Modle;

import java.util.List;

public class SectionSearchModle {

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
            private String courseId;
            private String videoUrl;
            private String cover;
            private String title;
            private String nickname;
            private String startTime;
            private String timeLengthStr;
            private int playNum;
            private int learnNum;

            public String getId() {
                return id;
            }

            public String getCourseId() {
                return courseId;
            }

            public String getVideoUrl() {
                return videoUrl;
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

            public String getStartTime() {
                return startTime;
            }

            public String getTimeLengthStr() {
                return timeLengthStr;
            }

            public int getPlayNum() {
                return playNum;
            }

            public int getLearnNum() {
                return learnNum;
            }
        }
    }
}
