package com.dm.sdk.adweb;

import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.dm.sdk.ads.DMAdActivity;
import com.dm.sdk.util.Logger;

/**
 * The landing page's client: web links stay in the web view, other schemes go to the app that
 * handles them.
 */
public class AdWebViewClient extends WebViewClient {
    public final DMAdActivity activity;

    public AdWebViewClient(DMAdActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        if (url.startsWith("http")) {
            return false;
        }
        try {
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
        } catch (Exception e) {
            Logger.log(String.format("SDK land page jump failed, url is %s", url));
        }
        return true;
    }
}
