package com.dm.sdk.view;

import android.view.ViewGroup;

import com.dm.sdk.event.AdEventListener;

/**
 * An ad view as SplashAD drives it.
 */
public interface AdView {
    /**
     * Hands the view its fetch delay in milliseconds.
     */
    void setFetchDelay(int fetchDelay);

    void showIn(ViewGroup container);

    /**
     * Sets the listener that hears the view's ad events.
     */
    void setAdEventListener(AdEventListener listener);
}
