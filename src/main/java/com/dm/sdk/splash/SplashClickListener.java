/*
 * Handles taps on both the ad image and the skip button. An image tap raises event 2, fires the
 * click trackers and opens the landing page; any other view raises event 3. In both cases both
 * timers stop.
 */
package com.dm.sdk.splash;

import android.view.View;

import com.dm.sdk.event.AdEvent;

/**
 * 功能描述：开屏广告点击事件
 */
public class SplashClickListener implements View.OnClickListener {

    public final SplashAdView owner;
    public SplashClickListener(SplashAdView owner){
        this.owner = owner;
    }

    @Override
    public void onClick(View v) {
        // 点击跳转
        if (v == owner.imageView){
            owner.listener.onAdEvent(new AdEvent(2,null));
            owner.trackClicks(owner.adInfo.getClkTrackers());
            owner.jumpToLandingPage(owner.context,owner.adInfo.getActionUrl(),
                    owner.adInfo.getFailSafeUrl());
        }else {
            owner.listener.onAdEvent(new AdEvent(3,null));
        }
        // 需要停止定时器
        owner.stopCountdown();
        owner.stopTimeout();
    }
}
