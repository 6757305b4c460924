/*
 * Gson model of the section/search-video reply: the address of a section's video and whether the
 * user has praised it (1 = yes). Read by LiveActivity when a section is chosen.
 */
package com.example.sendeducation.Modle;

public class SectionVideoModle {

    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public static class DataBean {
        private String videoUrl;
        private int isPraise;

        public String getVideoUrl() {
            return videoUrl;
        }

        public int getIsPraise() {
            return isPraise;
        }
    }
}
