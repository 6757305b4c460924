/*
 * Gson model of the update-check reply: the newest version code, kept as text because WeActivity
 * compares it with the installed code as a string, and the address to download it from.
 */
package com.example.sendeducation.Modle;

public class CheckUpModle {

    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public static class DataBean {
        private String versionCode;
        private String downloadUrl;

        public String getVersionCode() {
            return versionCode;
        }

        public String getDownloadUrl() {
            return downloadUrl;
        }
    }
}
