/*
 * Runs the splash SDK inside a Robolectric test: showSplash starts an AdServer for posId 1001,
 * points AdRequest at it through the system property and builds HostActivity, whose onCreate asks
 * SplashAD to fetch and show an ad in a full-screen FrameLayout. The activity prints each
 * SplashAdListener callback, and dismissal or no ad sets done, which ends the wait.
 */
package com.dm.sdk.example;

import android.app.Activity;
import android.os.Bundle;
import android.widget.FrameLayout;

import com.dm.sdk.ads.splash.SplashAD;
import com.dm.sdk.ads.splash.SplashAdListener;
import com.dm.sdk.common.util.AdError;
import com.dm.sdk.core.AdRequest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import stubs.adserver.AdServer;

/**
 * The splash-ad SDK as a host app uses it, under Robolectric and against the ad server stand-in:
 * a full-screen container shows the splash ad, and each callback is printed.
 */
@RunWith(RobolectricTestRunner.class)
public class SplashExample {
    /**
     * Set by the final callbacks and polled by the test loop.
     */
    private static volatile boolean done;

    /** The host app's splash screen: one full-screen container that shows the ad. */
    public static class HostActivity extends Activity implements SplashAdListener {

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            FrameLayout container = new FrameLayout(this);
            setContentView(container);
            new SplashAD(this, "demo-app", "1001", this, 3000).fetchAndShowIn(container);
        }

        @Override
        public void onAdFilled() {
            System.out.println("onAdFilled");
        }

        @Override
        public void onAdPresent() {
            System.out.println("onAdPresent");
        }

        @Override
        public void onAdClicked() {
            System.out.println("onAdClicked");
        }

        @Override
        public void onAdDismissed() {
            System.out.println("onAdDismissed");
            done = true;
        }

        @Override
        public void onNoAd(AdError error) {
            System.out.println("onNoAd " + error.getErrorCode() + " " + error.getErrorMsg());
            done = true;
        }
    }

    @Test
    public void showSplash() throws Exception {
        AdServer adServer = new AdServer("1001");
        // Set before the activity is built, since onCreate starts the fetch and requestJson reads
        // the property when it sends.
        System.setProperty(AdRequest.SERVER_PROPERTY, adServer.url());
        Robolectric.buildActivity(HostActivity.class).setup();
        // AdRequest posts its results to the main looper, which Robolectric does not run by
        // itself; each pass runs what is queued there and sleeps 50 ms for the network, giving up
        // after 200 passes, about 10 seconds.
        for (int i = 0; i < 200 && !done; i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(50);
        }
        adServer.stop();
    }
}
