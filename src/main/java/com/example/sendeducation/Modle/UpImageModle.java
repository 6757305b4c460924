/*
 * Gson model of the image upload reply (mtem-upload/image): the stored images, each with the path
 * to save as the user's icon and the full address to display. Read by the My fragment.
 */
package com.example.sendeducation.Modle;

import java.util.List;

public class UpImageModle {

    private List<DataBean> data;

    public List<DataBean> getData() {
        return data;
    }

    public static class DataBean {
        private String url;
        private String domainUrl;

        public String getUrl() {
            return url;
        }

        public String getDomainUrl() {
            return domainUrl;
        }
    }
}
