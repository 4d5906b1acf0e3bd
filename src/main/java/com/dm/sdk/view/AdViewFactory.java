/*
 * Builds an AdView for the given app id and posId.
 */
package com.dm.sdk.view;

import android.content.Context;

public interface AdViewFactory {
    AdView create(Context context, String appId, String posId);
}
