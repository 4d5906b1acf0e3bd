package com.dm.sdk.view;

import android.content.Context;

public interface AdViewFactory {
    AdViewListener create(Context context, String appId, String posId);
}
