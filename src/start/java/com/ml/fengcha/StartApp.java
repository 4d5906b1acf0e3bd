/*
 * Launches MainActivity under Robolectric against a local BackendServer, whose address goes into a
 * system property before the activity is built. It then pumps the main looper until AppInfoManager
 * holds the app info or the wait runs out, and prints every visible, non-empty text in the
 * window's view tree.
 */
package com.ml.fengcha;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ml.fengcha.manager.AppInfoManager;
import com.ml.fengcha.utils.OkHttpUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import stubs.backend.BackendServer;

/**
 * The app's start: Robolectric is Android's host here, so this launches MainActivity under it as
 * Android would, against the backend stand-in, and prints what the screen shows. Run it with the
 * README's start command.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        BackendServer backend = new BackendServer();
        System.setProperty(OkHttpUtils.SERVER_PROPERTY, backend.url());
        System.out.println("backend stand-in at " + backend.url());
        Activity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Gives up after 100 rounds of 50 ms, about 5 s. Each round idles the main looper so that
        // callbacks posted to it can run and store the app info.
        for (int i = 0; i < 100 && AppInfoManager.getInstance(activity).getAppInfo() == null; i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
        }
        // Prints false rather than failing when no app info arrived, so the screen is still
        // dumped.
        System.out.println("app info from the backend: " + (AppInfoManager.getInstance(activity).getAppInfo() != null));
        System.out.println("=== fengcha: what the screen shows ===");
        print(activity.getWindow().getDecorView());
        backend.stop();
    }

    /**
     * Walks the tree depth first. A view that is not shown returns before its children are
     * visited, and isShown also checks every ancestor, so nothing under a hidden parent is
     * printed.
     */
    private static void print(View view) {
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                print(group.getChildAt(i));
            }
        }
    }
}
