package com.dm.sdk.ads.splash;

import com.dm.sdk.common.util.AdError;

/**
 * 开屏广告生命周期回调接口
 */
public interface SplashAdListener {
    /**
     * 广告拉取成功
     */
    void onAdFilled();
    /**
     * 广告露出
     */
    void onAdPresent();
    /**
     * 广告点击
     */
    void onAdClicked();
    /**
     * 广告消失
     */
    void onAdDismissed();
    /**
     *  广告无
     * @param error AdError object
     */
    void onNoAd(AdError error);
}
