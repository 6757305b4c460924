/*
 * Gson model of one page of a section's top-level comments (section/comment-parent): the total
 * count and the page's comments, each with its author, text, grade, the optional delicacy and top
 * flags, and an optional child block holding the reply count and the first replies. LiveActivity
 * flattens it into CommentItem rows.
 */
package com.example.sendeducation.Modle;

import java.util.List;

/**
 * Gson fills every field by matching its JSON key through reflection, so renaming a field here
 * silently stops it from receiving its value; there are no setters, and each getter only reads.
 */
public class CommentParentModle {

    private DataBeanX data;

    public DataBeanX getData() {
        return data;
    }

    /**
     * Static so that Gson can build it without an enclosing instance; total counts the comments on
     * all pages, while data holds only this page, so comparing the two shows whether another page
     * exists.
     */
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
            private String createTime;
            private String nickname;
            private String content;
            private String atUser;
            private String faceUrl;
            /**
             * A missing grade arrives as 0, because an int cannot hold null.
             */
            private int grade;
            /**
             * Boxed so that an absent flag stays null rather than becoming 0; callers must check
             * for null before unboxing it.
             */
            private Integer delicacy;
            private Integer top;
            /**
             * Null when the comment has no child block, so check getChild() before reading its
             * total or data.
             */
            private ChildBean child;

            public String getId() {
                return id;
            }

            public String getCreateTime() {
                return createTime;
            }

            public String getNickname() {
                return nickname;
            }

            public String getContent() {
                return content;
            }

            public String getAtUser() {
                return atUser;
            }

            public String getFaceUrl() {
                return faceUrl;
            }

            public int getGrade() {
                return grade;
            }

            public Integer getDelicacy() {
                return delicacy;
            }

            public Integer getTop() {
                return top;
            }

            public ChildBean getChild() {
                return child;
            }

            public static class ChildBean {
                /**
                 * Counts all replies under the comment, so it can be larger than the size of data,
                 * which holds only the first ones.
                 */
                private int total;
                private List<ListBean> data;

                public int getTotal() {
                    return total;
                }

                public List<ListBean> getData() {
                    return data;
                }

                /**
                 * A reply has no delicacy or top flags, which leaves those two CommentItem slots
                 * free for the more-replies flag and the reply total.
                 */
                public static class ListBean {
                    private String id;
                    private String createTime;
                    private String nickname;
                    private String content;
                    private String atUser;
                    private String faceUrl;
                    private int grade;

                    public String getId() {
                        return id;
                    }

                    public String getCreateTime() {
                        return createTime;
                    }

                    public String getNickname() {
                        return nickname;
                    }

                    public String getContent() {
                        return content;
                    }

                    public String getAtUser() {
                        return atUser;
                    }

                    public String getFaceUrl() {
                        return faceUrl;
                    }

                    public int getGrade() {
                        return grade;
                    }
                }
            }
        }
    }
}
