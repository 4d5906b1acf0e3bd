/*
 * Passes AdRequest's JSON callbacks on to the splash ad. Errors go straight to onResult, while a
 * success is parsed into a fresh SplashAdVO, stored on the owner and then passed to onResult.
 */
package com.dm.sdk.splash;

import com.dm.sdk.common.util.AdError;
import com.dm.sdk.core.AdRequest;
import com.dm.sdk.model.SplashAdVO;
import com.dm.sdk.util.Logger;

import org.json.JSONObject;

/**
 * 功能描述：开屏广告请求结果回调
 */
public class SplashRequestCallback implements AdRequest.JsonListener {

    public final BaseSplashAd owner;

    public SplashRequestCallback(BaseSplashAd owner) {
        this.owner = owner;
    }

    @Override
    public void onError(AdError error) {
        // 失败
        owner.onResult(error);
    }

    @Override
    public void onSuccess(JSONObject jsonObject) {
        try {
            owner.setAdData(new SplashAdVO());
            owner.getAdData().parse(jsonObject);
            owner.onResult(owner.getAdData());
        } catch (Exception e) {
            Logger.log(String.format("SDK request ad failed, parse jsonObject failed, error msg is %s", e.getMessage()));
        }

    }
}
