/*
 * Wraps a splash ad view. The constructor checks its arguments and the manifest environment,
 * initialises DMAdManager and asks its splash factory for an AdView. AdListenerAdapter then turns
 * that view's numeric AdEvents into SplashAdListener callbacks. Failures reach the listener as
 * onNoAd with an AdError built by AdErrorFactory. fetchAndShowIn shows the view in a container, or
 * keeps the container when no view exists.
 */
package com.dm.sdk.ads.splash;

import android.app.Activity;
import android.text.TextUtils;
import android.view.ViewGroup;

import com.dm.sdk.error.AdErrorFactory;
import com.dm.sdk.event.AdEvent;
import com.dm.sdk.event.AdEventListener;
import com.dm.sdk.init.DMAdManager;
import com.dm.sdk.util.Logger;
import com.dm.sdk.util.PermissionChecker;
import com.dm.sdk.view.AdView;

public final class SplashAD {
    public AdView adView;
    public SplashAdListener listener;
    public ViewGroup container;

    /**
     * Maps event types 1 to 5 onto listener callbacks and ignores any other type. It reads the
     * outer listener field at event time, so assigning a new listener changes where events go.
     */
    private class AdListenerAdapter implements AdEventListener {
        @Override
        public void onAdEvent(AdEvent event) {
            if (listener == null) {
                Logger.log("SplashAdListener == null");
                return;
            }
            switch (event.getType()) {
                case 0x1:
                    listener.onAdPresent();
                    break;
                case 0x2:
                    listener.onAdClicked();
                    break;
                case 0x3:
                    listener.onAdDismissed();
                    break;
                case 0x4:
                    listener.onAdFilled();
                    break;
                case 0x5:
                    // Type 5 needs exactly one Integer argument, the status code, or it is dropped
                    // silently. For example, args {50001} becomes onNoAd with an error of code
                    // 50001.
                    if (event.getArgs().length == 1 && (event.getArgs()[0] instanceof Integer)) {
                        listener.onNoAd(AdErrorFactory.createError((Integer) event.getArgs()[0]));
                    }
                    break;
            }
        }
    }

    /**
     * Does nothing when listener is null.
     */
    public final void notifyNoAd(SplashAdListener listener, int statusCode) {
        if (listener != null) {
            listener.onNoAd(AdErrorFactory.createError(statusCode));
        }
    }

    /**
     * Leaves every field null, so fetchAndShowIn can only store the container.
     */
    public SplashAD() {
    }


    public SplashAD(Activity activity, String appId, String ppid, SplashAdListener listener) {
        // Uses a fetch delay of 0.
        this(activity, appId, ppid, listener, 0);
    }

    /**
     * fetchDelay is handed to the created view's setFetchDelay. Failures report 40003 for manifest
     * problems and 40004 for bad parameters, failed init or a null view.
     */
    public SplashAD(Activity activity, String appId, String ppid, SplashAdListener listener, int fetchDelay) {
        this.listener = listener;
        String errorMsg = null;
        // All three are required; an empty ppid, for example, leads to the formatted message and
        // code 40004.
        boolean hasInitParams = !TextUtils.isEmpty(appId) && !TextUtils.isEmpty(ppid) && activity != null;

        if (hasInitParams) {
            if (!PermissionChecker.checkEnvironment(activity)) {
                Logger.log("Required Permission/Activity not declared in AndroidManifest.xml");
                // Returning here bypasses the errorMsg check below, so only one onNoAd is sent.
                notifyNoAd(this.listener, 40003);
                return;
            } else {

                if (!DMAdManager.getInstance().init(activity, appId)) {
                    errorMsg = "Fail to Init DM AD SDK, report logcat info filter by dm_ads";
                } else {
                    adView = DMAdManager.getInstance().getSplashAdFactory().create(activity, appId, ppid);
                    if (adView != null) {
                        adView.setAdEventListener(new AdListenerAdapter());
                        adView.setFetchDelay(fetchDelay);
                        if (container != null) {
                            fetchAndShowIn(container);
                        }
                    } else {
                        errorMsg = "SplashAdView created by factory return null";
                    }
                }
            }
        } else {
            errorMsg = String.format("SplashAD Constructor params error, appid=%s,ppid=%s,context=%s", appId, ppid, activity);
        }
        // At most one onNoAd is sent per constructor path.
        if (errorMsg != null) {
            Logger.log(errorMsg);
            notifyNoAd(this.listener, 40004);
        }
    }

    /**
     * A null container reports 40004. With a view, the view is shown in the container; without
     * one, the container is only stored in the field.
     */
    public void fetchAndShowIn(ViewGroup splashAdContainer) {
        if (splashAdContainer == null) {
            notifyNoAd(this.listener, 40004);
            Logger.log("SplashAD fetchAndShowIn params null ");
        } else {
            if (adView != null) {
                adView.showIn(splashAdContainer);
            } else {
                container = splashAdContainer;
            }
        }
    }

    public static SplashAdListener getListener(SplashAD splashAD) {
        return splashAD.listener;
    }
}
