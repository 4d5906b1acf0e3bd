/*
 * A process-wide singleton that holds SDK state set up once by init: the app id, the application
 * context, device and app info, the splash view factory, and an OAID fetcher whose service is
 * bound during init. The getters return null until init has run, and other code such as
 * SplashLayoutListener treats a null device info as the SDK not being ready.
 */
package com.dm.sdk.init;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import com.dm.sdk.device.AppInfo;
import com.dm.sdk.device.DeviceInfo;
import com.dm.sdk.core.OaidFetcher;
import com.dm.sdk.splash.SplashAdViewFactory;
import com.dm.sdk.util.Logger;
import com.dm.sdk.view.AdViewFactory;

public class DMAdManager {

    public static final DMAdManager INSTANCE = new DMAdManager();

    public boolean initialized;
    public Context context;
    public String appId;
    public AppInfo appInfo;
    public DeviceInfo deviceInfo;
    public AdViewFactory splashAdFactory;
    public OaidFetcher oaidFetcher;

    public static DMAdManager getInstance() {
        return INSTANCE;
    }

    public boolean init(Context context, String appId){
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            Logger.log("system version not support !");
            return false;
        }
        // After a successful init, later calls return true at once and change nothing, so a
        // different appId passed later is ignored.
        if (initialized){
            return initialized;
        }
        if (context == null || TextUtils.isEmpty(appId)) {
            Logger.log("Context And APPID should Never Be NULL while init DMAdManager");
            return false;
        }
        try {
            this.appId = appId;
            splashAdFactory = new SplashAdViewFactory();
            // Stores the application context rather than the caller's, so an Activity passed in is
            // not held by this singleton.
            this.context = context.getApplicationContext();
            deviceInfo = new DeviceInfo(this.context);
            appInfo = new AppInfo(this.context);
            oaidFetcher = new OaidFetcher(this.context);
            oaidFetcher.bindService();
            // This flag is set only after every step has succeeded. If a step throws, fields
            // assigned before it keep their values, but init returns false and can be called
            // again.
            initialized = true;
        } catch (Exception e) {
            Logger.log("DMAdManager init error", e);
            return false;
        }
        return true;
    }

    public String getAppId(){
        return appId;
    }

    public AppInfo getAppInfo() {
        return appInfo;
    }

    public DeviceInfo getDeviceInfo(){
        return deviceInfo;
    }

    public AdViewFactory getSplashAdFactory(){
        return splashAdFactory;
    }

    public OaidFetcher getOaidFetcher() {
        return oaidFetcher;
    }
}
