/*
 * Checks four SDK pieces in isolation under Robolectric, with no server. It covers DMAdActivity's
 * WebView landing page and its buttons, OaidFetcher reading an identifier through a bound Binder,
 * and an AesCrypto encrypt/decrypt round trip. It also checks that DeviceInfo and AppInfo report
 * the emulated device and this package. Each test builds its own inputs from the shared
 * Application.
 */
package com.dm.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Binder;
import android.os.Build;
import android.os.Parcel;
import android.util.DisplayMetrics;
import android.webkit.WebSettings;

import com.dm.sdk.ads.DMAdActivity;
import com.dm.sdk.core.OaidFetcher;
import com.dm.sdk.device.AppInfo;
import com.dm.sdk.device.DeviceInfo;
import com.dm.sdk.util.AesCrypto;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWebView;

/**
 * The SDK's landing page, OAID, crypto and device facts.
 */
@RunWith(RobolectricTestRunner.class)
public class SdkPartsTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void landingPageLoadsTheUrlShowsItsTitleAndOpensTheBrowser() {
        // Port 1 on localhost; the shadow WebView only records the URL it is asked to load, so
        // nothing is fetched.
        String url = "http://127.0.0.1:1/landing/1001";
        DMAdActivity activity = Robolectric.buildActivity(DMAdActivity.class,
                new Intent(app, DMAdActivity.class).putExtra("url", url)).setup().get();
        ShadowWebView page = shadowOf(activity.webView);
        assertEquals(url, page.getLastLoadedUrl());
        assertEquals(WebSettings.MIXED_CONTENT_NEVER_ALLOW, activity.webView.getSettings().getMixedContentMode());
        page.getWebChromeClient().onReceivedTitle(activity.webView, "广告落地页");
        assertEquals("广告落地页", activity.titleView.getText().toString());
        // An https link stays inside the WebView (false). A market: link is handed off as a
        // started activity whose data is that link, which the next assertion reads back.
        assertFalse(page.getWebViewClient().shouldOverrideUrlLoading(activity.webView, "https://127.0.0.1:1/next"));
        assertTrue(page.getWebViewClient().shouldOverrideUrlLoading(activity.webView, "market://details?id=demo"));
        assertEquals("market://details?id=demo", shadowOf(activity).getNextStartedActivity().getDataString());

        // The more button opens the popup. Its browser button then starts ACTION_VIEW for the
        // original URL and finishes the activity.
        activity.moreButton.performClick();
        assertTrue(activity.popupWindow.isShowing());
        activity.openBrowserButton.performClick();
        Intent browser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals(url, browser.getDataString());
        assertTrue(activity.isFinishing());

        // A second activity is built because the first is already finishing.
        DMAdActivity closing = Robolectric.buildActivity(DMAdActivity.class,
                new Intent(app, DMAdActivity.class).putExtra("url", url)).setup().get();
        closing.closeButton.performClick();
        assertTrue(closing.isFinishing());
    }

    @Test
    public void oaidIsReadFromTheBoundProvider() {
        // Fake provider: it enforces the interface token the fetcher must write, then replies with
        // no exception. It writes "oaid-0042" for transaction code 1 and null for any other code.
        Binder provider = new Binder() {
            @Override
            protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) {
                data.enforceInterface("com.uodis.opendevice.aidl.OpenDeviceIdentifierService");
                reply.writeNoException();
                reply.writeString(code == 1 ? "oaid-0042" : null);
                return true;
            }
        };
        Intent intent = new Intent(OaidFetcher.ACTION).setPackage(OaidFetcher.PROVIDER_PACKAGE);
        // Routes a bindService for this action and package to the fake binder above.
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent,
                new ComponentName(OaidFetcher.PROVIDER_PACKAGE, "OpenIdsService"), provider);
        OaidFetcher fetcher = new OaidFetcher(app);
        fetcher.bindService();
        // Idling runs the service-connection callback, in which the fetcher reads the id into its
        // oaid field.
        ShadowLooper.idleMainLooper();
        assertEquals("oaid-0042", fetcher.oaid);
    }

    @Test
    public void aesRoundTripGivesBackTheText() {
        String key = "0123456789abcdef";
        // The text mixes Chinese and ASCII and exceeds 16 bytes in UTF-8, and the key is 16
        // characters. This covers multi-byte characters and more than one cipher block.
        String text = "设备 oaid-0042, 20 bytes+";
        assertEquals(text, AesCrypto.decrypt(key, AesCrypto.encrypt(key, text)));
    }

    @Test
    public void deviceAndAppInfoDescribeThisDeviceAndApp() {
        // Fakes an active, connected Wi-Fi network, so getNetworkType gives "wifi" and
        // isNetworkConnected gives true.
        shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        DeviceInfo deviceInfo = new DeviceInfo(app);
        DisplayMetrics metrics = app.getResources().getDisplayMetrics();
        assertEquals(metrics.widthPixels, deviceInfo.getScreenWidth());
        assertEquals(metrics.heightPixels, deviceInfo.getScreenHeight());
        assertEquals(Build.VERSION.RELEASE, deviceInfo.getOsVersion());
        assertEquals("wifi", deviceInfo.getNetworkType());
        AppInfo appInfo = new AppInfo(app);
        // The expected package and version name are those of the app build this test runs in.
        assertEquals("com.ml.fengcha", appInfo.getPackageName());
        assertEquals("1.2", appInfo.getVersionName());
        assertTrue(appInfo.isNetworkConnected());
    }
}
