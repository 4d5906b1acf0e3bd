package com.google.android.gms.ads;

import android.content.Context;

/**
 * Stand-in for the ad service's entry point (the real library is not served): there is no ad
 * service here, so initialising has nothing to set up.
 */
public class MobileAds {
    public static void initialize(Context context, String applicationCode) {
    }
}
