/*
 * Gson model of the course-tag/list reply: the categories under one parent, each with a numeric id
 * (the parent of the next level) and a title. The select flag is not in the reply; CourseActivity
 * sets it on the tapped entry and TypeAdapter and HorizontalTypeAdapter highlight by it.
 */
package com.example.sendeducation.Modle;

import java.util.List;

public class TagListModle {

    private List<DataBean> data;

    public List<DataBean> getData() {
        return data;
    }

    public static class DataBean {
        private int id;
        private String title;
        private transient boolean select;

        public int getId() {
            return id;
        }

        public String getTitle() {
            return title;
        }

        public boolean isSelect() {
            return select;
        }

        public void setSelect(boolean select) {
            this.select = select;
        }
    }
}
