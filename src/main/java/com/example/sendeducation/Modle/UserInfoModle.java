/*
 * Gson model of the user/getUserInfo reply: the user's id, display name and avatar address (may be
 * null or empty). Read by MainActivity (stores id and name), EditNameActivity and the My fragment.
 */
package com.example.sendeducation.Modle;

public class UserInfoModle {

    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public static class DataBean {
        private String user_id;
        private String user_name;
        private String user_icon;

        public String getUser_id() {
            return user_id;
        }

        public String getUser_name() {
            return user_name;
        }

        public String getUser_icon() {
            return user_icon;
        }
    }
}
