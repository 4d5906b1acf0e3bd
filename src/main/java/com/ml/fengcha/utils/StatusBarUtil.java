/*
 * Makes the status bar fully transparent.
 */
package com.ml.fengcha.utils;

import android.app.Activity;
import android.graphics.Color;
import android.view.Window;
import android.view.WindowManager;

public class StatusBarUtil {
    /** Makes the status bar transparent over the activity's own background. */
    public static void transparencyBar(Activity activity) {
        Window window = activity.getWindow();
        // The translucent flag would make the system draw its own tint, and setStatusBarColor only
        // takes effect while the window draws the system bar backgrounds itself.
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(Color.TRANSPARENT);
    }
}
