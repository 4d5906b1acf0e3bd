/*
 * Loads the payment page passed in the "url" intent extra into a WebView, sending a fixed Referer
 * header, and handles every link the page opens itself. Each intercepted link rebuilds a dialog
 * whose two buttons both close the activity, and schedules it to appear 1.5 seconds later. Links
 * in the app payment scheme go to an external app; links under one payment-host prefix are
 * reloaded with the Referer, and all others load plainly in the view. onDestroy clears the
 * scheduled show and dismisses the dialog.
 */
package com.ml.fengcha;

import android.content.Intent;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.ml.fengcha.utils.KeyboardUtils;

import java.util.HashMap;
import java.util.Map;

public class PayActivity extends AppCompatActivity {
    private WebView wv_pay_h5;
    private TextView tv_wechat_success;
    private TextView tv_wechat_failure;
    /**
     * Replaced on every intercepted link, so onDestroy can dismiss only the most recent dialog.
     */
    AlertDialog alertDialog;
    /**
     * Runs the delayed dialog show. Because it is shared, removeCallbacksAndMessages(null) in
     * onDestroy clears every pending show.
     */
    private final Handler handler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pay);
        initView();
        initPay();
    }

    @Override
    protected void onDestroy() {
        // The pending show is dropped and a dialog still showing dismissed, so neither outlives
        // the activity's window.
        handler.removeCallbacksAndMessages(null);
        if (alertDialog != null) {
            alertDialog.dismiss();
        }
        KeyboardUtils.hideKeyboard(this);
        super.onDestroy();
    }

    private void initPay() {
        //支付
        wv_pay_h5.getSettings().setJavaScriptEnabled(true);
        wv_pay_h5.getSettings().setDomStorageEnabled(true);
        initData("http://www.pay.app.example", getIntent().getStringExtra("url"));
    }

    private void initData(final String referer, final String data) {
        final Map<String, String> params = new HashMap<>();
        params.put("Referer", referer);
        // The Referer goes only on this first request. Later navigations get it only on the
        // payment-host branch below.
        wv_pay_h5.loadUrl(data, params);
        //此处为不使用系统浏览器而是在webView中打开链接
        wv_pay_h5.setWebViewClient(new WebViewClient() {
            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                // Cancelling stops any page with a certificate error from loading, instead of
                // letting it proceed.
                handler.cancel();
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, final String url) {
                // Returning false for a null URL leaves the WebView to handle it by default.
                if (url == null) return false;
                try {
                    // The dialog is rebuilt and its show posted before the link type is checked.
                    // Every link that reaches this point, including plain redirects loaded in the
                    // view, brings up the dialog after 1500 ms.
                    initDialog();
                    handler.postDelayed(new Runnable() {
                        public void run() {
                            alertDialog.show();
                        }
                    }, 1500);
                    Display mDisplay = getWindowManager().getDefaultDisplay();
                    WindowManager.LayoutParams mWlp = alertDialog.getWindow().getAttributes();
                    // The dialog is set to three quarters of the display width; for example, a
                    // 1080 px display gives 810 px.
                    mWlp.width = (int) (mDisplay.getWidth() * 0.75);
                    alertDialog.getWindow().setAttributes(mWlp);
                    if (url.startsWith("weixin://wap/pay?")) {
                        // The app payment scheme cannot load in a WebView, so it is handed to
                        // whatever app handles ACTION_VIEW for it.
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                        startActivity(intent);
                        return true;
                    } else if (url.startsWith("https://wx.tenpay.com")) {
                        Map<String, String> extraHeaders = new HashMap<>();
                        extraHeaders.put("Referer", referer);
                        view.loadUrl(url, extraHeaders);
                        return true;
                    }
                } catch (Exception e) {
                    // Any exception, such as no app handling the scheme, is swallowed and the link
                    // reported as handled, so nothing loads. The dialog show has already been
                    // posted.
                    return true;
                }
                // The link opens inside this view rather than the system browser. Returning true
                // stops the WebView from loading it a second time.
                view.loadUrl(url);
                return true;
            }
        });
    }

    private void initDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(PayActivity.this, R.style.AlertDialog);
        View inflate = LayoutInflater.from(PayActivity.this).inflate(R.layout.dialog_wechat_h5_pay, null);
        tv_wechat_success = inflate.findViewById(R.id.tv_wechat_success);
        tv_wechat_failure = inflate.findViewById(R.id.tv_wechat_failure);
        tv_wechat_success.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both buttons just finish the activity; neither checks how the payment turned
                // out.
                finish();
            }
        });
        tv_wechat_failure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        builder.setView(inflate);
        alertDialog = builder.create();
        // The back key can cancel the dialog, but touches outside it cannot.
        alertDialog.setCancelable(true);
        alertDialog.setCanceledOnTouchOutside(false);
    }

    private void initView() {
        wv_pay_h5 = findViewById(R.id.wv_pay_h5);
    }

}
