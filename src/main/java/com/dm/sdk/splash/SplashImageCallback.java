/*
 * Receives the result of the single image download started by loadImage. A bitmap goes to
 * showImage, while a null bitmap or an error stops the timeout and reports 50101.
 */
package com.dm.sdk.splash;

import android.graphics.Bitmap;

import com.dm.sdk.common.util.AdError;
import com.dm.sdk.event.AdEvent;
import com.dm.sdk.core.AdRequest;
import com.dm.sdk.util.Logger;

public class SplashImageCallback implements AdRequest.BitmapListener {
    public final SplashAdView owner;
    public SplashImageCallback(SplashAdView owner) {
        this.owner = owner;
    }

    @Override
    public void onBitmap(Bitmap bitmap) {
        // 图片下载成功 或者 失败
        if (bitmap != null) {
            // 下载成功
            owner.showImage(bitmap);
        } else {
            // 下载失败
            owner.stopTimeout();
            owner.listener.onAdEvent(new AdEvent(5,new Object[]{50101}));
            // The URL logged is the first image, the same one that loadImage requested.
            Logger.log(String.format("SDK download image failed, image url is %s", owner.adInfo.getImages().get(0)));
        }

    }

    @Override
    public void onError(AdError error) {
        owner.stopTimeout();
        owner.listener.onAdEvent(new AdEvent(5,new Object[]{50101}));
    }
}
