package com.dm.sdk.util;

import android.content.Context;

/**
 * Converts dp to pixels for this screen, rounded to the nearest pixel.
 */
public class DensityUtil {
    public static int dpToPx(Context context, float dp) {
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }
}
