package com.ml.fengcha.model;

/**
 * The server's login answer: {success, errorCode, errorMsg, data: {id, mobile}}.
 */
public class LoginInfoModel {
    private DataBean data;

    public static class DataBean {
        private int id;
        private String mobile;
    }
}
