/*
 * Drives MainActivity and PayActivity under Robolectric through AppTestSupport. That rule signs
 * users in, credits balances, posts to the backend and stops it, and its static helpers open tabs,
 * tap rows and wait for the looper or the network. Tests that need an account call signIn, and
 * credit if needed, before start. Each reads the screen only after waitForNetwork, because replies
 * come back asynchronously through the app's static OkHttp client. beforeTheReplies wraps steps
 * that must finish before any reply lands, to check that a late reply does no harm.
 */
package com.ml.fengcha;

import static com.ml.fengcha.AppTestSupport.fetch;
import static com.ml.fengcha.AppTestSupport.openTab;
import static com.ml.fengcha.AppTestSupport.tap;
import static com.ml.fengcha.AppTestSupport.text;
import static com.ml.fengcha.AppTestSupport.waitFor;
import static com.ml.fengcha.AppTestSupport.waitForNetwork;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;

import com.ml.fengcha.utils.OkHttpUtils;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.util.ReflectionHelpers;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

/**
 * The Apple and Android tabs, a query and its results, and recharge, against the backend
 * stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class QueryJobsTest {
    /**
     * A fresh rule for each test; its controller, backend and start are used directly below.
     */
    @Rule
    public final AppTestSupport app = new AppTestSupport();

    @Test
    public void appleTabShowsAPlatePerSegment() {
        MainActivity activity = app.start();
        // openTab returns the tab's product list, which is read by its laid-out children below.
        RecyclerView products = openTab(activity, R.id.menu_ios);
        assertEquals("苹果查询", text(activity, R.id.mTitle));
        // The Apple plate is a three-column grid.
        assertEquals(3, ((GridLayoutManager) products.getLayoutManager()).getSpanCount());
        assertEquals(3, products.getAdapter().getItemCount());
        assertEquals("激活查询", text(products.getChildAt(0), R.id.desc));
        ImageView icon = products.getChildAt(0).findViewById(R.id.icon);
        // Icons load asynchronously, so the test waits until a drawable is set rather than
        // checking at once.
        waitFor(() -> icon.getDrawable() != null);

        // Each segment button reloads the list from the backend: expert gives two products,
        // expertise one.
        activity.findViewById(R.id.expert).performClick();
        waitForNetwork();
        assertEquals(2, products.getAdapter().getItemCount());
        assertEquals("ID锁查询", text(products.getChildAt(0), R.id.desc));
        activity.findViewById(R.id.expertise).performClick();
        waitForNetwork();
        assertEquals(1, products.getAdapter().getItemCount());
        assertEquals("维修记录查询", text(products.getChildAt(0), R.id.desc));

        // Both requests go out before any wait, so the list must still end on basic's three
        // products once both replies are in.
        activity.findViewById(R.id.expert).performClick();
        activity.findViewById(R.id.basic).performClick();
        waitForNetwork();
        assertEquals(3, products.getAdapter().getItemCount());
    }

    @Test
    public void androidTabShowsThePlateOfAndroidProducts() {
        MainActivity activity = app.start();
        RecyclerView products = openTab(activity, R.id.menu_android);
        assertEquals("安卓查询", text(activity, R.id.mTitle));
        assertEquals(2, products.getAdapter().getItemCount());
        assertEquals("安卓激活查询", text(products.getChildAt(0), R.id.desc));
    }

    @Test
    public void queryChargesThePriceAndShowsTheFlattenedResults() throws Exception {
        // signIn returns the user id, which credit needs later.
        int userId = app.signIn("13700137000");
        MainActivity activity = app.start();
        RecyclerView products = openTab(activity, R.id.menu_ios);
        // tap gets the list as well as the row's view, and opens the first Apple product, priced
        // at 1.0 yuan per query.
        tap(products, products.getChildAt(0).findViewById(R.id.mainLayout));
        assertEquals("激活查询", text(activity, R.id.mTitle));
        assertEquals("单次查询价格:1.0元", text(activity, R.id.price));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.price).getVisibility());

        // An empty search field is refused with a toast, before any network call.
        activity.findViewById(R.id.query).performClick();
        assertEquals("请输入IMEI/序列号", ShadowToast.getTextOfLatestToast());

        ((EditText) activity.findViewById(R.id.search)).setText("F17VQ 0AAHG7F");
        // With no credit yet, the backend refuses the charge, so the app shows a toast and moves
        // to the recharge page.
        activity.findViewById(R.id.query).performClick();
        waitForNetwork();
        assertEquals("余额不足,请充值", ShadowToast.getTextOfLatestToast());
        assertEquals("充值", text(activity, R.id.mTitle));
        // Back returns to the query page for the second attempt.
        activity.findViewById(R.id.iv_back).performClick();
        waitForNetwork();

        // Crediting 10 lets the query pass. The 1.0 charge should leave 9.0, which is checked on
        // the Me tab at the end.
        app.credit(userId, 10);
        activity.findViewById(R.id.query).performClick();
        waitForNetwork();
        // A progress dialog was shown for the query and has been dismissed by the time the results
        // page appears.
        assertFalse(ShadowDialog.getShownDialogs().isEmpty());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertEquals("查询结果", text(activity, R.id.mTitle));
        RecyclerView rows = activity.findViewById(R.id.recyclerView);
        // The reply is flattened into ten title/value rows.
        assertEquals(10, rows.getAdapter().getItemCount());
        // Only rows that have been laid out are searched; finding origin with its own value shows
        // that a nested field became a row of its own.
        boolean nested = false;
        for (int i = 0; i < rows.getChildCount(); i++) {
            nested |= "origin".equals(text(rows.getChildAt(i), R.id.title))
                    && "中国（郑州）".equals(text(rows.getChildAt(i), R.id.value));
        }
        assertTrue(nested);

        // The balance is read from a recreated activity, after idling the looper so its start-up
        // work runs: 10 credited minus 1.0 charged gives ¥9.0.
        activity = app.controller.recreate().get();
        ShadowLooper.idleMainLooper();
        openTab(activity, R.id.menu_me);
        assertEquals("¥9.0", text(activity, R.id.moeny));
    }

    @Test
    public void queryWhileLoggedOutOpensTheLogin() {
        MainActivity activity = app.start();
        RecyclerView products = openTab(activity, R.id.menu_android);
        // The second Android product's page keeps its price line hidden while no one is signed in.
        tap(products, products.getChildAt(1).findViewById(R.id.mainLayout));
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.price).getVisibility());
        ((EditText) activity.findViewById(R.id.search)).setText("860000000000019");
        // Querying and then leaving before the reply arrives must leave the Android list showing,
        // not the login page.
        app.beforeTheReplies(() -> {
            activity.findViewById(R.id.query).performClick();
            activity.findViewById(R.id.iv_back).performClick();
        });
        assertEquals("安卓查询", text(activity, R.id.mTitle));

        // The same query, this time waited for: the signed-out reply gives the login toast and
        // opens the login page.
        tap(products, products.getChildAt(1).findViewById(R.id.mainLayout));
        ((EditText) activity.findViewById(R.id.search)).setText("860000000000019");
        activity.findViewById(R.id.query).performClick();
        waitForNetwork();
        assertEquals("您还没有登录,请登录!", ShadowToast.getTextOfLatestToast());
        assertEquals("登录", text(activity, R.id.mTitle));
    }

    @Test
    public void aQueryThatFailsTakesDownItsSpinner() throws Exception {
        app.signIn("13200132000");
        MainActivity activity = app.start();
        RecyclerView products = openTab(activity, R.id.menu_ios);
        tap(products, products.getChildAt(0).findViewById(R.id.mainLayout));
        ((EditText) activity.findViewById(R.id.search)).setText("F17VQ0AAHG7F");
        activity.findViewById(R.id.query).performClick();
        // Polls the app's private static OkHttp client until no call is running, and only then
        // stops the backend, so requests sent after this point fail.
        OkHttpClient client = ReflectionHelpers.getStaticField(OkHttpUtils.class, "client");
        while (client.dispatcher().runningCallsCount() > 0) {
            Thread.sleep(20);
        }
        app.backend.stop();
        waitForNetwork();
        // The failure must both dismiss the progress dialog and show the retry toast.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertEquals("查询失败,请稍后重试", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void rechargeCreatesAnOrderAndOpensItsPayPage() throws Exception {
        // A balance of 30 should show as "30.0" on the recharge page.
        int userId = app.signIn("13600136000");
        app.credit(userId, 30);
        MainActivity activity = app.start();
        openTab(activity, R.id.menu_me);
        activity.findViewById(R.id.balanceLayout).performClick();
        waitForNetwork();
        assertEquals("30.0", text(activity, R.id.moeny_number));
        // The first amount is preselected.
        assertTrue(activity.findViewById(R.id.recharge_layout1).isSelected());

        // Choosing the third amount selects its layout and its label and clears the first, so only
        // one amount is marked at a time.
        activity.findViewById(R.id.recharge_layout3).performClick();
        assertTrue(activity.findViewById(R.id.recharge_layout3).isSelected());
        assertTrue(activity.findViewById(R.id.recharge_money3).isSelected());
        assertFalse(activity.findViewById(R.id.recharge_layout1).isSelected());
        activity.findViewById(R.id.check_type_zfb).performClick();
        // getCreatedFromResId tells which icon each method shows: pay_se for the chosen Alipay,
        // pay_nomal for WeChat.
        assertEquals(R.mipmap.pay_se, shadowOf(((ImageView) activity.findViewById(R.id.check_type_zfb)).getDrawable()).getCreatedFromResId());
        assertEquals(R.mipmap.pay_nomal, shadowOf(((ImageView) activity.findViewById(R.id.check_type_wx)).getDrawable()).getCreatedFromResId());
        activity.findViewById(R.id.recharge_now_layout).performClick();
        waitForNetwork();
        Intent pay = shadowOf(activity).getNextStartedActivity();
        assertEquals(PayActivity.class.getName(), pay.getComponent().getClassName());
        // Fetching the pay URL shows the order the backend recorded: the third amount is 50.0,
        // paid by Alipay and not yet paid.
        String page = fetch(pay.getStringExtra("url"));
        assertTrue(page, page.contains("金额:50.0元") && page.contains("支付方式:支付宝") && page.contains("未支付"));

        ((EditText) activity.findViewById(R.id.edit_money)).setText("88");
        // A typed 88 takes the place of the selected 50, and WeChat takes the place of Alipay.
        activity.findViewById(R.id.check_type_wx).performClick();
        activity.findViewById(R.id.recharge_now_layout).performClick();
        waitForNetwork();
        page = fetch(shadowOf(activity).getNextStartedActivity().getStringExtra("url"));
        assertTrue(page, page.contains("金额:88.0元") && page.contains("支付方式:微信"));

        activity.findViewById(R.id.iv_back).performClick();
        waitForNetwork();
        // Opening recharge, pressing pay and going back all happen before any reply. Neither late
        // reply may start the pay page or leave the recharge page on screen.
        app.beforeTheReplies(() -> {
            activity.findViewById(R.id.balanceLayout).performClick();
            // Idling lets the recharge page appear before its pay button is clicked.
            ShadowLooper.idleMainLooper();
            activity.findViewById(R.id.recharge_now_layout).performClick();
            activity.findViewById(R.id.iv_back).performClick();
        });
        assertEquals("个人", text(activity, R.id.mTitle));
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void payPageLoadsWithTheRefererAndClosesFromTheResultDialog() throws Exception {
        int userId = app.signIn("13500135000");
        // Creates an order straight through the backend (product 24, amount 10), so PayActivity is
        // tested without the recharge page.
        String payUrl = app.post("/api/pays/create", "{\"productId\":\"24\",\"amount\":\"10\",\"userId\":\"" + userId + "\"}")
                .getJSONObject("data").getString("payUrl");
        // The whole flow runs once for each button of the result dialog; each must close the page.
        for (int button : new int[]{R.id.tv_wechat_success, R.id.tv_wechat_failure}) {
            PayActivity activity = Robolectric.buildActivity(PayActivity.class,
                    new Intent().putExtra("url", payUrl)).setup().get();
            WebView webView = activity.findViewById(R.id.wv_pay_h5);
            ShadowWebView page = shadowOf(webView);
            assertEquals(payUrl, page.getLastLoadedUrl());
            // The page is loaded with this Referer header, and it is sent again when the WebView
            // follows a link.
            assertEquals("http://www.pay.app.example", page.getLastAdditionalHttpHeaders().get("Referer"));

            // A weixin: link is handed to another app through an intent, and the WebView stays on
            // the pay page.
            assertTrue(page.getWebViewClient().shouldOverrideUrlLoading(webView, "weixin://wap/pay?prepayid=1"));
            assertEquals("weixin://wap/pay?prepayid=1", shadowOf(activity).getNextStartedActivity().getDataString());
            assertEquals(payUrl, page.getLastLoadedUrl());
            // An https pay link is loaded in the WebView itself, with the same Referer.
            assertTrue(page.getWebViewClient().shouldOverrideUrlLoading(webView, "https://wx.tenpay.com/cgi-bin/pay"));
            assertEquals("https://wx.tenpay.com/cgi-bin/pay", page.getLastLoadedUrl());
            assertEquals("http://www.pay.app.example", page.getLastAdditionalHttpHeaders().get("Referer"));

            // Advancing the main looper by 1.5 seconds brings up the result dialog.
            ShadowLooper.idleMainLooper(1500, TimeUnit.MILLISECONDS);
            Dialog result = ShadowDialog.getLatestDialog();
            assertTrue(result.isShowing());
            result.findViewById(button).performClick();
            assertTrue(activity.isFinishing());
        }
        // Leaving the page before those 1.5 seconds pass must keep the dialog from showing, and
        // the order stays unpaid.
        ActivityController<PayActivity> leaving = Robolectric.buildActivity(PayActivity.class,
                new Intent().putExtra("url", payUrl)).setup();
        WebView webView = leaving.get().findViewById(R.id.wv_pay_h5);
        shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, "https://wx.tenpay.com/cgi-bin/pay");
        leaving.pause().stop().destroy();
        ShadowLooper.idleMainLooper(1500, TimeUnit.MILLISECONDS);
        assertFalse(leaving.get().alertDialog.isShowing());
        assertTrue(fetch(payUrl).contains("未支付"));
    }
}
