/*
 * Reads the server's app info answer: data holds a relogin flag, a domain string, an AccBean with
 * the available balance and a UserInfoBean with the user's id and mobile. The fields have getters
 * only, so values come from whatever fills the object, and any part never filled reads as null,
 * false or 0.
 */
package com.ml.fengcha.model;

/**
 * The server's app info answer: {success, errorCode, errorMsg, data}.
 */
public class AppInfoModel {
    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public static class DataBean {
        private boolean isNeedReLogin;
        private String qiniuDomain;
        private AccBean acc;
        private UserInfoBean userInfo;

        public boolean isIsNeedReLogin() {
            return isNeedReLogin;
        }

        public String getQiniuDomain() {
            return qiniuDomain;
        }

        public AccBean getAcc() {
            return acc;
        }

        public UserInfoBean getUserInfo() {
            return userInfo;
        }

        public static class AccBean {
            private double avaBalance;

            public double getAvaBalance() {
                return avaBalance;
            }
        }

        public static class UserInfoBean {
            private int id;
            private String mobile;

            public int getId() {
                return id;
            }

            public String getMobile() {
                return mobile;
            }
        }
    }
}
