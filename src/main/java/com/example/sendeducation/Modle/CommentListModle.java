/*
 * Gson model of one page of a course's ratings (coursecount/comment-list): the total count and the
 * page's ratings, each with the rater's avatar and nickname, the text, the time and a grade of
 * 10 to 50. EvaluateActivity pages through it and EvaluateAdapter shows the rows.
 */
package com.example.sendeducation.Modle;

import java.util.List;

public class CommentListModle {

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
            private String faceUrl;
            private String nickname;
            private String content;
            private String createTime;
            private int commentGrade;

            public String getFaceUrl() {
                return faceUrl;
            }

            public String getNickname() {
                return nickname;
            }

            public String getContent() {
                return content;
            }

            public String getCreateTime() {
                return createTime;
            }

            public int getCommentGrade() {
                return commentGrade;
            }
        }
    }
}
