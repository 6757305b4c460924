/*
 * Gson model of a successful login or phone-binding reply: the user token to keep for later
 * requests and whether the account is already bound to WeChat. Read by LoginOrRegisterActivity
 * (password and code login) and BingPhoneActivity.
 */
package com.example.sendeducation.Modle;

public class LoginModle {

    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public static class DataBean {
        private String user_token;
        private boolean wx_banded;

        public String getUser_token() {
            return user_token;
        }

        public boolean isWx_banded() {
            return wx_banded;
        }
    }
}
