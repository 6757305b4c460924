/*
 * Gson model of the home/getHomeRotationList reply: the banner slides, each with its image address
 * and the id of the course it links to. Read by the Home fragment.
 */
package com.example.sendeducation.Modle;

import java.util.List;

public class HomeImagesModle {

    private List<DataBean> data;

    public List<DataBean> getData() {
        return data;
    }

    public static class DataBean {
        private String imgUrl;
        private String imgLink;

        public String getImgUrl() {
            return imgUrl;
        }

        public String getImgLink() {
            return imgLink;
        }
    }
}
