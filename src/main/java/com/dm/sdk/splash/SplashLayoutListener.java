/*
 * Runs after the splash container is laid out, and removes itself first so later layouts do not
 * send more requests. It then checks that the SDK is initialised and that the container is tall
 * enough. If so, it starts the timeout and the ad request; otherwise it reports an error code.
 */
package com.dm.sdk.splash;

import android.os.Build;
import android.view.ViewTreeObserver;

import com.dm.sdk.event.AdEvent;
import com.dm.sdk.init.DMAdManager;

/**
 * 功能描述：开屏Layout回调
 */
public class SplashLayoutListener implements  ViewTreeObserver.OnGlobalLayoutListener{

    public final SplashAdView owner;
    public SplashLayoutListener(SplashAdView owner) {
        this.owner = owner;
    }

    @Override
    public void onGlobalLayout() {
        ViewTreeObserver observer = owner.container.getViewTreeObserver();
        if (observer != null && observer.isAlive()) {
            // 老版本的Api使用该方法
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                observer.removeOnGlobalLayoutListener(this);
            } else {
                observer.removeGlobalOnLayoutListener(this);
            }
        }
        if (DMAdManager.getInstance().getDeviceInfo()!=null){
            // 高度小于屏幕高度的70%,则报错
            float ratio = (float)owner.container.getHeight()/ DMAdManager.getInstance().getDeviceInfo().getScreenHeight();
            if (ratio<0.7f){
                owner.listener.onAdEvent(new AdEvent(5,new Object[]{40002}));
                return;
            }
            if (owner.isNetworkAvailable()){
                owner.container.removeAllViews();
                owner.startTimeout();
                owner.reportAdRequest();
            }else {
                // 网络关闭
                owner.listener.onAdEvent(new AdEvent(5,new Object[]{50100}));
            }
        }else {
            // SDK未就绪
            owner.listener.onAdEvent(new AdEvent(5,new Object[]{40004}));
        }

    }


}
