/*
 * Drives SplashAD end to end against a local AdServer and records each listener callback as a
 * string in events, which waitFor polls. setUp points AdRequest at the server and clears
 * DMAdManager's initialized flag. Tests clear the flag again before each further ad, so every
 * SplashAD starts from an uninitialized manager. The cases cover the countdown and dismissal, skip
 * and click, and each error code that reaches onNoAd.
 */
package com.dm.sdk;

import static com.ml.fengcha.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.dm.sdk.ads.DMAdActivity;
import com.dm.sdk.ads.splash.SplashAD;
import com.dm.sdk.ads.splash.SplashAdListener;
import com.dm.sdk.common.util.AdError;
import com.dm.sdk.core.AdRequest;
import com.dm.sdk.init.DMAdManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import stubs.adserver.AdServer;

/**
 * The splash ad through SplashAD, against the ad server stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class SplashAdTest {
    private AdServer adServer;
    private Activity activity;
    private FrameLayout container;
    /**
     * A CopyOnWriteArrayList lets waitFor read the list while callbacks append to it, without a
     * ConcurrentModificationException.
     */
    private final List<String> events = new CopyOnWriteArrayList<>();
    private final SplashAdListener listener = new SplashAdListener() {
        @Override
        public void onAdFilled() {
            events.add("filled");
        }

        @Override
        public void onAdPresent() {
            events.add("present");
        }

        @Override
        public void onAdClicked() {
            events.add("clicked");
        }

        @Override
        public void onAdDismissed() {
            events.add("dismissed");
        }

        @Override
        public void onNoAd(AdError error) {
            // Keeps the numeric code in the event, so tests can compare strings such as "noAd
            // 40004".
            events.add("noAd " + error.getErrorCode());
        }
    };

    @Before
    public void setUp() throws Exception {
        adServer = new AdServer("1001");
        System.setProperty(AdRequest.SERVER_PROPERTY, adServer.url());
        // The manager is a singleton, so its flag would otherwise carry over from earlier tests.
        DMAdManager.getInstance().initialized = false;
    }

    @After
    public void tearDown() {
        adServer.stop();
    }

    /** A host app's splash screen whose container is the given height, and the ad shown in it. */
    private void show(String ppid, int height) {
        events.clear();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        FrameLayout root = new FrameLayout(activity);
        container = new FrameLayout(activity);
        // Only the container height varies. MATCH_PARENT fills the screen, while 100 px gives
        // error 40002 in the tests below.
        root.addView(container, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height));
        activity.setContentView(root);
        new SplashAD(activity, "app", ppid, listener, 3000).fetchAndShowIn(container);
    }

    private String lastEvent() {
        // Waits until the last event is neither "filled" nor "present", since those come before
        // the ad ends. Only a final event such as "dismissed" or "noAd …" ends the wait.
        waitFor(() -> !events.isEmpty() && !events.get(events.size() - 1).equals("filled")
                && !events.get(events.size() - 1).equals("present"));
        return events.get(events.size() - 1);
    }

    private String noAd(String ppid, int height) {
        show(ppid, height);
        return lastEvent();
    }

    @Test
    public void splashShowsCountsDownAndDismisses() {
        show("1001", ViewGroup.LayoutParams.MATCH_PARENT);
        waitFor(() -> events.contains("present"));
        assertTrue(container.getChildAt(0) instanceof ImageView);
        // Child 0 is the ad image. Child 1 is the skip button, whose text is the countdown, e.g.
        // "跳过 3s".
        assertTrue(((Button) container.getChildAt(1)).getText().toString().matches("跳过 \\d+s"));
        // One impression is tracked for the shown ad.
        waitFor(() -> adServer.hits("/track/imp/1001") == 1);
        assertEquals("dismissed", lastEvent());
        // By the time of dismissal the countdown text has reached 0s.
        assertEquals("跳过 0s", ((Button) container.getChildAt(1)).getText().toString());
        assertEquals(List.of("filled", "present", "dismissed"), events);
    }

    @Test
    public void skipDismissesAndATapOnTheImageOpensTheLandingPage() {
        show("1001", ViewGroup.LayoutParams.MATCH_PARENT);
        waitFor(() -> events.contains("present"));
        // Skip dismisses at once and records no "clicked" event.
        container.getChildAt(1).performClick();
        assertEquals(List.of("filled", "present", "dismissed"), events);

        DMAdManager.getInstance().initialized = false;
        show("1001", ViewGroup.LayoutParams.MATCH_PARENT);
        waitFor(() -> events.contains("present"));
        // A tap on the image reports "clicked", tracks one click, and starts DMAdActivity with the
        // server's landing URL for this placement.
        container.getChildAt(0).performClick();
        assertEquals("clicked", events.get(events.size() - 1));
        waitFor(() -> adServer.hits("/track/clk/1001") == 1);
        Intent landing = shadowOf(activity).getNextStartedActivity();
        assertEquals(DMAdActivity.class.getName(), landing.getComponent().getClassName());
        assertEquals(adServer.url() + "/landing/1001", landing.getStringExtra("url"));
    }

    @Test
    public void parameterAndManifestErrorsReachOnNoAd() {
        // A null app id or an empty placement id gives 40004 straight from the constructor. The
        // events can therefore be read without waiting.
        for (String[] params : new String[][]{{null, "1001"}, {"app", ""}}) {
            events.clear();
            new SplashAD(Robolectric.buildActivity(Activity.class).setup().get(), params[0], params[1], listener, 0);
            assertEquals("noAd 40004", events.get(0));
        }
        // A null activity is a parameter error too. The list was not cleared, so this event is the
        // second one.
        new SplashAD(null, "app", "1001", listener, 0);
        assertEquals("noAd 40004", events.get(1));

        String packageName = RuntimeEnvironment.getApplication().getPackageName();
        android.content.pm.PackageInfo packageInfo = shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .getInternalMutablePackageInfo(packageName);
        // Saves the declared permissions so they can be restored later; declaring only INTERNET
        // yields 40003.
        String[] declared = packageInfo.requestedPermissions;
        packageInfo.requestedPermissions = new String[]{Manifest.permission.INTERNET};
        events.clear();
        new SplashAD(Robolectric.buildActivity(Activity.class).setup().get(), "app", "1001", listener, 0);
        assertEquals(List.of("noAd 40003"), events);
        packageInfo.requestedPermissions = declared;
        // With the permissions restored, removing DMAdActivity from the package's activities also
        // yields 40003.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .removeActivity(new ComponentName(packageName, DMAdActivity.class.getName()));
        events.clear();
        new SplashAD(Robolectric.buildActivity(Activity.class).setup().get(), "app", "1001", listener, 0);
        assertEquals(List.of("noAd 40003"), events);
    }

    @Test
    public void containerNetworkAndServerErrorsReachOnNoAd() {
        events.clear();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        FrameLayout hidden = new FrameLayout(activity);
        // An invisible container fails at once with 40001.
        hidden.setVisibility(View.INVISIBLE);
        new SplashAD(activity, "app", "1001", listener, 0).fetchAndShowIn(hidden);
        assertEquals(List.of("noAd 40001"), events);

        DMAdManager.getInstance().initialized = false;
        // A container 100 px tall yields 40002.
        assertEquals("noAd 40002", noAd("1001", 100));
        DMAdManager.getInstance().initialized = false;
        // Placement "2002" is answered by the server with 40102.
        assertEquals("noAd 40102", noAd("2002", ViewGroup.LayoutParams.MATCH_PARENT));
        // With serveImages off the image download fails, giving 50101.
        adServer.serveImages = false;
        DMAdManager.getInstance().initialized = false;
        assertEquals("noAd 50101", noAd("1001", ViewGroup.LayoutParams.MATCH_PARENT));
        // With the server stopped the ad request fails with 50100, and the same code follows with
        // no active network.
        adServer.stop();
        DMAdManager.getInstance().initialized = false;
        assertEquals("noAd 50100", noAd("1001", ViewGroup.LayoutParams.MATCH_PARENT));
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        DMAdManager.getInstance().initialized = false;
        assertEquals("noAd 50100", noAd("1001", ViewGroup.LayoutParams.MATCH_PARENT));
    }
}
