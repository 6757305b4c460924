/*
 * Gson model of a course's rating counts (coursecount/info): all ratings, good ones and bad ones.
 * EvaluateActivity puts them into its three tab labels.
 */
package com.example.sendeducation.Modle;

public class CourInfoModle {

    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public static class DataBean {
        private int allNum;
        private int goodeNum;
        private int badNum;

        public int getAllNum() {
            return allNum;
        }

        public int getGoodeNum() {
            return goodeNum;
        }

        public int getBadNum() {
            return badNum;
        }
    }
}
