/*
 * Gson model of the user/getSystemInfo reply: the text of one system document (service agreement
 * or privacy policy), shown by AgreementActivity.
 */
package com.example.sendeducation.Modle;

public class GetSystemInfoModle {

    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public static class DataBean {
        private String systemContent;

        public String getSystemContent() {
            return systemContent;
        }
    }
}
