package com.dm.sdk.webview;

import android.content.Context;
import android.os.Build;
import android.webkit.CookieManager;
import android.webkit.WebSettings;
import android.webkit.WebView;

public class SecureWebView extends WebView {

    /**
     * configureSettings() runs from the constructor. It is final, so a subclass cannot override it
     * and have the override run before the subclass's own fields are set.
     */
    public SecureWebView(Context context) {
        super(context);
        configureSettings();
    }

    /**
     * <p>Configure the WebSettings: javascript, cookies, storage and file URL access</p>
     */
    public final void configureSettings() {
        setFocusable(true);
        setFocusableInTouchMode(true);
        setSaveEnabled(true);
        requestFocusFromTouch();
        WebSettings settings = getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setAllowFileAccess(false);
        settings.setBuiltInZoomControls(false);
        settings.setJavaScriptCanOpenWindowsAutomatically(true);
        // Render priority is honored only below API 18; later levels ignore it.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2) {
            settings.setRenderPriority(WebSettings.RenderPriority.HIGH);
        }
        setThirdPartyCookiesEnabled(true);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // https pages load no http subresources.
            settings.setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
        }
        setCookiesEnabled(true);
        settings.setAppCacheEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setDatabaseEnabled(true);
        // Unexpired cached resources are used, otherwise the network.
        settings.setCacheMode(WebSettings.LOAD_DEFAULT);
        settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NORMAL);
        // Runs after the setters above, so file-scheme pages end with file and universal access
        // turned off on API 16+.
        setUniversalFileAccess(getSettings(), false);
    }


    @Override
    public void loadUrl(String url) {
        super.loadUrl(url);
    }

    public void setCookiesEnabled(boolean enable) {
        // CookieManager is process-wide, so this affects every WebView in the app.
        CookieManager.getInstance().setAcceptCookie(enable);
    }


    /**
     * Changes the third party cookies policy for this WebView; only applied on API level 21 and higher.
     */
    public void setThirdPartyCookiesEnabled(boolean enable) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Unlike the accept flag, the third-party policy is set per WebView instance.
            CookieManager.getInstance().setAcceptThirdPartyCookies(this, enable);
        }
    }


    /**
     * <p>Allow/Disallow file access and universal access from javascript running in file scheme URLs</p>
     * <p>Only applied on API level 16 and higher</p>
     */
    public static void setUniversalFileAccess(WebSettings settings, boolean isEnable) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            settings.setAllowFileAccessFromFileURLs(isEnable);
            settings.setAllowUniversalAccessFromFileURLs(isEnable);
        }
    }
}
