/*
 * Exposes DMAdActivity's fully qualified class name as a constant.
 */
package com.dm.sdk.error;

import com.dm.sdk.ads.DMAdActivity;

public class AdActivityNames {
    public static final String activityName = DMAdActivity.class.getName();

    public static String getActivityName() {
        return activityName;
    }

}
