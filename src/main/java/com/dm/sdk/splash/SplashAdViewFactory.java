/*
 * Creates the splash view the first time it is called with a non-empty app id, position id and
 * context, then keeps returning that same instance. With bad arguments it logs and returns
 * whatever instance already exists, possibly null.
 */
package com.dm.sdk.splash;

import android.content.Context;
import android.text.TextUtils;

import com.dm.sdk.util.Logger;
import com.dm.sdk.view.AdViewFactory;
import com.dm.sdk.view.AdView;

/**
 * 功能描述：开屏广告工厂
 */
public class SplashAdViewFactory implements AdViewFactory {
    public SplashAdView splashAdView;
    @Override
    public AdView create(Context context, String appId, String posId) {
        if (TextUtils.isEmpty(appId)||TextUtils.isEmpty(posId)||context==null){
            Logger.log(String.format("SplashAdView created by factory params error, appid=%s,ppid=%s,context=%s"
                    , appId,posId,context));
        }else {
            if (splashAdView == null){
                splashAdView = new SplashAdView(context,appId,posId);
            }
        }
        return splashAdView;
    }
}
