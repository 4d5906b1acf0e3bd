/*
 * Keeps one instance for the process, created on the first getInstance call, which is synchronized
 * so two threads cannot create two. It holds only what it is given: getAppInfo returns null until
 * setAppInfo has run.
 */
package com.ml.fengcha.manager;

import android.content.Context;

import com.ml.fengcha.model.AppInfoModel;
import com.ml.fengcha.model.LoginInfoModel;

/**
 * Holds the server's latest app info and login answer for the whole process.
 */
public class AppInfoManager {
    private static AppInfoManager instance;

    private AppInfoModel appInfo;
    private LoginInfoModel loginInfo;

    private AppInfoManager() {
    }

    public static synchronized AppInfoManager getInstance(Context context) {
        if (instance == null) {
            instance = new AppInfoManager();
        }
        return instance;
    }

    public AppInfoModel getAppInfo() {
        return appInfo;
    }

    public void setAppInfo(AppInfoModel appInfo) {
        this.appInfo = appInfo;
    }

    public void setLoginInfo(LoginInfoModel loginInfo) {
        this.loginInfo = loginInfo;
    }
}
