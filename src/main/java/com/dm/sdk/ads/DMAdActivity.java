/*
 * Shows an ad landing page full-screen: a 40dp white title bar with a close button on the left,
 * the page title in the middle and a menu button on the right, above a SecureWebView that fills
 * the rest. The constructor creates the click listener, web client and chrome client, each holding
 * a reference back to this activity. They reach its views only through the static getters below,
 * and those views exist only after onCreate has built them. onCreate builds the layout, loads the
 * "url" extra, attaches the two clients and finally builds the popup with the open-in-browser
 * button. One click listener serves all three buttons and tells them apart by identity.
 */
package com.dm.sdk.ads;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dm.sdk.adweb.ActivityClickListener;
import com.dm.sdk.adweb.AdWebViewClient;
import com.dm.sdk.adweb.TitleChromeClient;
import com.dm.sdk.util.ButtonFactory;
import com.dm.sdk.util.DensityUtil;
import com.dm.sdk.util.Logger;
import com.dm.sdk.webview.SecureWebView;

public class DMAdActivity extends Activity {
    //creative url
    public String url;
    //close button
    public Button closeButton;
    //title view
    public TextView titleView;
    //menu button
    public Button moreButton;
    //View to show the land url content
    public WebView webView;
    //popup window for switch browser
    public PopupWindow popupWindow;
    /**
     * Sole button inside the popup. It has no branch of its own in the click listener, so its
     * clicks fall to the branch that opens the url outside this activity.
     */
    public Button openBrowserButton;

    /**
     * Shared by closeButton, moreButton and openBrowserButton. It must exist before
     * createContentView and createPopupWindow run, because they attach it.
     */
    public View.OnClickListener clickListener;
    public WebViewClient webViewClient;
    public WebChromeClient webChromeClient;

    /**
     * Set only at the end of onCreate, so it is null before that.
     */
    public Context context;

    /**
     * Runs before onCreate, so the helpers get an activity whose views and url are still null;
     * they read them later, at click or title time.
     */
    public DMAdActivity() {
        webViewClient = new AdWebViewClient(DMAdActivity.this);
        webChromeClient = new TitleChromeClient(DMAdActivity.this);
        clickListener = new ActivityClickListener(DMAdActivity.this);
    }

    /**
     * Fills the closeButton, titleView, moreButton and webView fields that the static getters
     * return. Calling it again would replace those fields with new views.
     */
    public final ViewGroup createContentView() {
        LinearLayout llContainer = new LinearLayout(this);
        llContainer.setOrientation(LinearLayout.VERTICAL);
        //==================================== Title ================================
        RelativeLayout rlTitlePart = new RelativeLayout(this);
        // The title bar is 40dp high; DensityUtil converts dp to pixels for this screen.
        RelativeLayout.LayoutParams titlePartLayoutParam = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, DensityUtil.dpToPx(this, 40));
        rlTitlePart.setBackgroundColor(Color.WHITE);
        llContainer.addView(rlTitlePart, titlePartLayoutParam);

        //close button
        closeButton = ButtonFactory.createButton(this, "取消", 15f, Color.BLACK, Color.argb(0, 0, 0, 0));
        // A transparent background (alpha 0) lets the white title bar show through the button.
        closeButton.setOnClickListener(clickListener);
        RelativeLayout.LayoutParams closeButtonParam = new RelativeLayout.LayoutParams(
                DensityUtil.dpToPx(this, 60), DensityUtil.dpToPx(this, 40));
        closeButtonParam.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        rlTitlePart.addView(closeButton, closeButtonParam);

        //title view
        titleView = new TextView(this);
        titleView.setTextColor(Color.BLACK);
        titleView.setTextSize(18);
        titleView.setSingleLine();
        titleView.setGravity(Gravity.CENTER_VERTICAL);
        titleView.setBackgroundColor(Color.argb(0, 0, 0, 0));
        RelativeLayout.LayoutParams titleLayoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, DensityUtil.dpToPx(this, 40));
        titleLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        // The 60dp margins equal the width of the side buttons, so the centred single-line title
        // stays clear of them.
        titleLayoutParams.leftMargin = DensityUtil.dpToPx(this, 60);
        titleLayoutParams.rightMargin = DensityUtil.dpToPx(this, 60);
        rlTitlePart.addView(titleView, titleLayoutParams);

        //more button
        moreButton = ButtonFactory.createButton(this, "● ● ●", 6f, Color.BLACK, Color.argb(0, 0, 0, 0));
        moreButton.setOnClickListener(clickListener);
        RelativeLayout.LayoutParams moreButtonParam = new RelativeLayout.LayoutParams(
                DensityUtil.dpToPx(this, 60), DensityUtil.dpToPx(this, 40));
        moreButtonParam.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        rlTitlePart.addView(moreButton, moreButtonParam);

        //================================ Content ================================
        webView = new SecureWebView(this);
        // In the vertical container, MATCH_PARENT height makes the web view take the space left
        // under the 40dp title bar.
        LinearLayout.LayoutParams wvParam = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

        llContainer.addView(webView, wvParam);

        return llContainer;
    }

    /**
     * Builds the popup holding the button that opens the url in the default browser.
     */
    public final void createPopupWindow() {
        LinearLayout llContainer = new LinearLayout(this);
        llContainer.setOrientation(LinearLayout.VERTICAL);
        // An alpha of 150 gives a semi-transparent black behind the white button text.
        llContainer.setBackgroundColor(Color.argb(150, 0, 0, 0));

        openBrowserButton = ButtonFactory.createButton(this, "默认浏览器打开", 15f, Color.WHITE, Color.argb(0, 0, 0, 0));
        openBrowserButton.setOnClickListener(clickListener);
        LinearLayout.LayoutParams openBrowserButtonLayoutParam = new LinearLayout.LayoutParams(
                DensityUtil.dpToPx(this, 150),DensityUtil.dpToPx(this, 40));
        openBrowserButtonLayoutParam.topMargin = 0;
        llContainer.addView(openBrowserButton, openBrowserButtonLayoutParam);

        // The popup is the same 150x40dp as its one button; the true argument makes the window
        // focusable.
        popupWindow = new PopupWindow(llContainer, DensityUtil.dpToPx(this, 150),
                DensityUtil.dpToPx(this, 40), true);
        popupWindow.setTouchable(true);
        popupWindow.setOutsideTouchable(true);

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // setContentView runs before the intent is read, because loadUrl below needs webView to
        // exist.
        super.onCreate(savedInstanceState);
        setContentView(createContentView());
        // With no extras, url stays null and nothing is loaded; a later open-in-browser click then
        // only logs and returns.
        if(this.getIntent().getExtras() != null){
            url = this.getIntent().getExtras().getString("url");
            // isEmpty treats null and "" alike, so both take the logging branch.
            if(!TextUtils.isEmpty(url)){
                webView.loadUrl(Uri.parse(url).toString());
            }else{
                Logger.log("SDK land url load failed, url is null");
            }
        }
        // Set after loadUrl is issued, within the same onCreate call.
        webView.setWebViewClient(webViewClient);
        webView.setWebChromeClient(webChromeClient);
        context = this;
        // Built last; the menu button's click handler relies on popupWindow being set by the time
        // the user can tap.
        createPopupWindow();
    }

    @Override
    public void onDestroy() {
        // The null check lets a second call pass safely, since the field is cleared below.
        if (webView != null) {
            webView.clearHistory();
            webView.destroy();
            webView = null;
        }
        super.onDestroy();
    }

    /**
     * Static accessors used by the click listener and the chrome client; each returns null for a
     * field that onCreate has not yet set.
     */
    public static String getUrl(DMAdActivity activity) {
        return activity.url;
    }

    public static TextView getTitleView(DMAdActivity activity) {
        return activity.titleView;
    }

    public static Button getCloseButton(DMAdActivity activity) {
        return activity.closeButton;
    }

    public static Button getMoreButton(DMAdActivity activity) {
        return activity.moreButton;
    }

    public static PopupWindow getPopupWindow(DMAdActivity activity) {
        return activity.popupWindow;
    }
}
