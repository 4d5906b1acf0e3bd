/*
 * Reads, writes and deletes strings in one private preferences file named fengcha.
 */
package com.ml.fengcha.utils;

import android.content.Context;
import android.content.SharedPreferences;

public class SharedPreferencesUtil {
    private static final String NAME = "fengcha";

    /**
     * The platform hands back the same preferences object for the same name within a process, so
     * each call sees the others' changes.
     */
    private static SharedPreferences preferences(Context context) {
        return context.getSharedPreferences(NAME, Context.MODE_PRIVATE);
    }

    /** Null when the key was never stored or was deleted. */
    public static String getString(Context context, String key) {
        return preferences(context).getString(key, null);
    }

    public static void putString(Context context, String key, String value) {
        // apply updates memory at once and writes to disk in the background, so a getString right
        // after sees the new value.
        preferences(context).edit().putString(key, value).apply();
    }

    public static void deleteKey(Context context, String key) {
        preferences(context).edit().remove(key).apply();
    }
}
