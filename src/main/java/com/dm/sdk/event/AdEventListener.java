/*
 * Callback for AdEvent delivery.
 */
package com.dm.sdk.event;

public interface AdEventListener {
    public void onAdEvent(AdEvent adEvent);
}
