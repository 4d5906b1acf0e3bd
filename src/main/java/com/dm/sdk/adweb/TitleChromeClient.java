/*
 * Copies each page title the web view reports into the activity's title view.
 */
package com.dm.sdk.adweb;

import android.text.TextUtils;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import com.dm.sdk.ads.DMAdActivity;

public class TitleChromeClient extends WebChromeClient {
    public final DMAdActivity activity;

    public TitleChromeClient(DMAdActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onReceivedTitle(WebView view, String title) {
        // A null title becomes "", so setText never gets null.
        DMAdActivity.getTitleView(activity).setText(TextUtils.isEmpty(title) ? "" : title);
    }

}
