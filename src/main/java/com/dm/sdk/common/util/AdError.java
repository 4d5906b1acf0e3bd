/*
 * Carries an integer error code and message; SplashAdView.onResult puts the code into the failure
 * event it sends to the listener.
 */
package com.dm.sdk.common.util;

/**
 * 功能描述：Error信息
 */
public class AdError {
    public int errorCode;
    public String errorMsg;

    public AdError(){

    }
    public AdError(int code, String msg){
        this.errorMsg = msg;
        this.errorCode = code;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getErrorMsg() {
        return errorMsg;
    }
}
