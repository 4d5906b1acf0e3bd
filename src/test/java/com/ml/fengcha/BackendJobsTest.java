/*
 * Runs MainActivity against a local BackendServer through the AppTestSupport rule, which starts a
 * fresh server for each test. Tests cover fetching app info at start and phone login on the Me
 * tab, including input checks and wrong and right codes. They also cover leaving pages while
 * replies are pending, and the account screen with its balance and logout. Login state is read
 * from SharedPreferencesUtil's "phone" key.
 */
package com.ml.fengcha;

import static com.ml.fengcha.AppTestSupport.openTab;
import static com.ml.fengcha.AppTestSupport.text;
import static com.ml.fengcha.AppTestSupport.waitFor;
import static com.ml.fengcha.AppTestSupport.waitForNetwork;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.support.design.widget.BottomNavigationView;
import android.widget.Button;
import android.widget.EditText;

import com.ml.fengcha.manager.AppInfoManager;
import com.ml.fengcha.utils.SharedPreferencesUtil;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/**
 * Start, login and the Me tab, against the backend stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class BackendJobsTest {
    @Rule
    public final AppTestSupport app = new AppTestSupport();

    @Test
    public void startFetchesTheAppInfo() {
        MainActivity activity = app.start();
        // The server gives its own URL plus /icons as the image domain.
        assertEquals(app.backend.url() + "/icons",
                AppInfoManager.getInstance(activity).getAppInfo().getData().getQiniuDomain());
    }

    @Test
    public void loginFromTheMeTab() {
        MainActivity activity = app.start();
        openTab(activity, R.id.menu_me);
        assertEquals("登录", text(activity, R.id.mTitle));
        EditText phone = activity.findViewById(R.id.phone);
        EditText code = activity.findViewById(R.id.code);
        Button sendCode = activity.findViewById(R.id.sendCode);

        // An empty number and then a five-digit number each raise their own toast before anything
        // is sent.
        sendCode.performClick();
        assertEquals("请输入正确手机号码", ShadowToast.getTextOfLatestToast());
        phone.setText("12345");
        sendCode.performClick();
        assertEquals("电话号码格式不正确", ShadowToast.getTextOfLatestToast());

        phone.setText("19912345678");
        sendCode.performClick();
        waitForNetwork();
        // The server records each code it sends, so the test can read the real code.
        String sent = app.backend.lastCode("19912345678");
        assertEquals(6, sent.length());
        assertFalse(sendCode.isEnabled());
        // After a send the button is disabled and shows a countdown in seconds.
        assertTrue(sendCode.getText().toString().matches("\\d+s"));

        // Picks a code that is sure to differ from the sent one.
        code.setText(sent.equals("111111") ? "222222" : "111111");
        activity.findViewById(R.id.loginLayout).performClick();
        waitForNetwork();
        // A wrong code stores no phone and leaves the login page shown.
        assertNull(SharedPreferencesUtil.getString(activity, "phone"));
        assertEquals("登录", text(activity, R.id.mTitle));

        code.setText(sent);
        activity.findViewById(R.id.loginLayout).performClick();
        waitForNetwork();
        assertEquals("19912345678", SharedPreferencesUtil.getString(activity, "phone"));
        assertEquals("个人", text(activity, R.id.mTitle));
        assertEquals("19912345678", text(activity, R.id.phoneNumber));

        activity.findViewById(R.id.loginOutLayout).performClick();
        waitForNetwork();
        ((EditText) activity.findViewById(R.id.phone)).setText("19912345678");
        activity.findViewById(R.id.sendCode).performClick();
        waitForNetwork();
        ((EditText) activity.findViewById(R.id.code)).setText(app.backend.lastCode("19912345678"));
        // The login and back clicks both happen while the server holds its replies, so the login
        // answer arrives after the page is left. The app must end up on the device tab.
        app.beforeTheReplies(() -> {
            activity.findViewById(R.id.loginLayout).performClick();
            activity.findViewById(R.id.iv_back).performClick();
        });
        assertEquals("设备信息", text(activity, R.id.mTitle));
    }

    @Test
    public void closingTheAppBeforeTheTabsAreAnswered() throws Exception {
        // Signs in before start, so the app opens already logged in.
        app.signIn("13300133000");
        MainActivity activity = app.start();
        // Clears the app info, then switches tabs and destroys the activity before any reply is
        // released. The test passes if the late replies reach a destroyed activity without error.
        AppInfoManager.getInstance(activity).setAppInfo(null);
        BottomNavigationView navigation = activity.findViewById(R.id.bv_bottomNavigation);
        app.beforeTheReplies(() -> {
            navigation.setSelectedItemId(R.id.menu_ios);
            ShadowLooper.idleMainLooper();
            navigation.setSelectedItemId(R.id.menu_me);
            ShadowLooper.idleMainLooper();
            app.controller.pause().stop().destroy();
        });
        assertTrue(activity.isDestroyed());
    }

    @Test
    public void meTabShowsTheAccountAndLogsOut() throws Exception {
        int userId = app.signIn("13900139000");
        // Credits 30, which the Me tab shows as "¥30.0".
        app.credit(userId, 30);
        MainActivity activity = app.start();
        openTab(activity, R.id.menu_me);
        assertEquals("¥30.0", text(activity, R.id.moeny));
        assertEquals("13900139000", text(activity, R.id.phoneNumber));

        activity.findViewById(R.id.balanceLayout).performClick();
        waitForNetwork();
        assertEquals("充值", text(activity, R.id.mTitle));
        activity.findViewById(R.id.iv_back).performClick();
        waitForNetwork();

        activity.findViewById(R.id.loginOutLayout).performClick();
        // The title changes only after logout completes, hence waitFor rather than a single check.
        waitFor(() -> "登录".equals(text(activity, R.id.mTitle)));
        assertNull(SharedPreferencesUtil.getString(activity, "phone"));
    }
}
