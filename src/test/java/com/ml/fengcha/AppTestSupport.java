package com.ml.fengcha;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.SystemClock;
import android.support.design.widget.BottomNavigationView;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.ml.fengcha.utils.OkHttpUtils;
import com.ml.fengcha.utils.SharedPreferencesUtil;

import org.json.JSONObject;
import org.junit.rules.ExternalResource;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.util.function.BooleanSupplier;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import stubs.backend.BackendServer;

/**
 * Runs the app against the backend stand-in, started for each test, and waits for its answers.
 */
public class AppTestSupport extends ExternalResource {
    public BackendServer backend;
    public ActivityController<MainActivity> controller;

    @Override
    protected void before() throws Exception {
        backend = new BackendServer();
        System.setProperty(OkHttpUtils.SERVER_PROPERTY, backend.url());
    }

    @Override
    protected void after() {
        backend.stop();
    }

    public MainActivity start() {
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        waitForNetwork();
        return controller.get();
    }

    /** Takes the steps while the backend holds back its replies, then lets the replies through. */
    public void beforeTheReplies(Runnable steps) {
        synchronized (backend) {
            steps.run();
            ShadowLooper.idleMainLooper();
        }
        waitForNetwork();
    }

    /** Opens a tab of the bottom bar and waits for its answers; its list, where it has one. */
    public static RecyclerView openTab(MainActivity activity, int menuId) {
        ((BottomNavigationView) activity.findViewById(R.id.bv_bottomNavigation)).setSelectedItemId(menuId);
        waitForNetwork();
        return activity.findViewById(R.id.recyclerView);
    }

    /** Waits until the app's requests are answered and their callbacks have run. */
    public static void waitForNetwork() {
        OkHttpClient client = ReflectionHelpers.getStaticField(OkHttpUtils.class, "client");
        waitFor(() -> client.dispatcher().runningCallsCount() + client.dispatcher().queuedCallsCount() == 0);
        ShadowLooper.idleMainLooper();
    }

    public static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            ShadowLooper.idleMainLooper();
            if (condition.getAsBoolean()) {
                return;
            }
            assertTrue("timed out", System.currentTimeMillis() < end);
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    public static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    public static String text(Activity activity, int id) {
        return text(activity.getWindow().getDecorView(), id);
    }

    /** Makes an account over the backend's own API and stores its phone as the app's login. */
    public int signIn(String mobile) throws Exception {
        post("/api/users/sendValidateCode", "{\"mobile\":\"" + mobile + "\"}");
        JSONObject login = post("/api/users/login", "{\"mobile\":\"" + mobile + "\",\"smsCode\":\"" + backend.lastCode(mobile) + "\"}");
        SharedPreferencesUtil.putString(RuntimeEnvironment.getApplication(), "phone", mobile);
        return login.getJSONObject("data").getInt("id");
    }

    /** Creates an order and pays it through the stand-in's test-only call. */
    public void credit(int userId, int amount) throws Exception {
        JSONObject order = post("/api/pays/create", "{\"productId\":\"24\",\"amount\":\"" + amount + "\",\"userId\":\"" + userId + "\"}");
        String payUrl = order.getJSONObject("data").getString("payUrl");
        backend.payOrder(Integer.parseInt(payUrl.substring(payUrl.lastIndexOf('/') + 1)));
    }

    /** The page at this address, as a browser would get it. */
    public static String fetch(String url) throws Exception {
        return new OkHttpClient().newCall(new Request.Builder().url(url).build()).execute().body().string();
    }

    public JSONObject post(String path, String json) throws Exception {
        Request request = new Request.Builder().url(backend.url() + path)
                .post(RequestBody.create(MediaType.parse("application/json"), json)).build();
        return new JSONObject(new OkHttpClient().newCall(request).execute().body().string());
    }

    /** Taps the view inside the RecyclerView, as a finger would. */
    public static void tap(RecyclerView recyclerView, View view) {
        android.graphics.Rect bounds = new android.graphics.Rect();
        view.getDrawingRect(bounds);
        recyclerView.offsetDescendantRectToMyCoords(view, bounds);
        long now = SystemClock.uptimeMillis();
        recyclerView.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, bounds.centerX(), bounds.centerY(), 0));
        recyclerView.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, bounds.centerX(), bounds.centerY(), 0));
        ShadowLooper.idleMainLooper();
    }
}
