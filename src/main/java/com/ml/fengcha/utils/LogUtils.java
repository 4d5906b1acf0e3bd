/*
 * Writes info-level log lines under the single tag fengcha.
 */
package com.ml.fengcha.utils;

import android.util.Log;

public class LogUtils {
    private static final String TAG = "fengcha";

    public static void i(String msg) {
        Log.i(TAG, msg);
    }
}
