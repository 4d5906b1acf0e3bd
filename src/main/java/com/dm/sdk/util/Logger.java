/*
 * Writes every message at error level under one fixed tag, adding the stack trace when a throwable
 * is given.
 */
package com.dm.sdk.util;

import android.util.Log;

public class Logger {

    private static final String TAG = "dm_ads";

    public static void log(String s) {
        log(s, null);
    }

    public static void log(String s, Throwable throwable) {
        if (throwable != null) {
            Log.e(TAG, s, throwable);
        } else {
            Log.e(TAG, s);
        }
    }
}
