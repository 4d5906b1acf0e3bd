/*
 * A shared base for splash ads. It sends the ad request through AdRequest with a
 * SplashRequestCallback that calls back into onResult, and it keeps the parsed SplashAdVO. It also
 * fires impression and click tracker URLs, draws the ad label and opens the landing page.
 * Subclasses implement onResult and use the main-looper handler to move timer work onto the UI
 * thread.
 */
package com.dm.sdk.splash;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.dm.sdk.ads.DMAdActivity;
import com.dm.sdk.device.AppInfo;
import com.dm.sdk.net.HttpClient;
import com.dm.sdk.init.DMAdManager;
import com.dm.sdk.core.AdRequest;
import com.dm.sdk.model.SplashAdVO;
import com.dm.sdk.util.DensityUtil;
import com.dm.sdk.util.Logger;

import java.util.List;
import java.util.Map;

public abstract class BaseSplashAd{

    public SplashAdVO adData;
    /**
     * Bound to the main looper so that Timer threads can post view updates; SplashAdView's
     * countdown posts through it.
     */
    public Handler handler = new Handler(Looper.getMainLooper());
    // 取消所有的请求
    public void cancelRequests(){
        // Cancels both the pending JSON request and any image download. The timeout calls this
        // when it fires before the image has shown.
        AdRequest.cancelJsonRequest();
        AdRequest.cancelBitmapRequest();
    }

    // 添加广告标签
    public void addAdLabel(Context context, ViewGroup owner){
        TextView textView = new TextView(context);
        textView.setText("广告");
        textView.setTextColor(Color.WHITE);
        textView.setGravity(Gravity.CENTER);
        textView.setIncludeFontPadding(false);
        textView.setBackgroundColor(Color.argb(150,0,0,0));
        // The rounded drawable set below replaces the flat background color set above.
        GradientDrawable drawable = new GradientDrawable();
        drawable.setCornerRadius(DensityUtil.dpToPx(context,4));
        drawable.setColor(Color.argb(150,0,0,0));
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            textView.setBackground(drawable);
        } else {
            textView.setBackgroundDrawable(drawable);
        }
        textView.setTextSize(10);
        textView.setPadding(0,0,0,0);
        // A 35 by 15 dp label pinned to the bottom-right corner with 10 dp margins.
        FrameLayout.LayoutParams labelParams = new FrameLayout.LayoutParams(DensityUtil.dpToPx(context,35),
                DensityUtil.dpToPx(context,15));
        labelParams.gravity = Gravity.BOTTOM|Gravity.END;
        labelParams.rightMargin = DensityUtil.dpToPx(context, 10);
        labelParams.bottomMargin = DensityUtil.dpToPx(context, 10);
        owner.addView(textView,labelParams);
    }
    // 点击跳转
    public void jumpToLandingPage(Context context, String actionUrl,  String failSafeUrl ){
        Intent intent;
        // Both URLs are required, even when actionUrl alone would be enough; if either is empty,
        // nothing is opened.
        if (context == null||TextUtils.isEmpty(actionUrl)||TextUtils.isEmpty(failSafeUrl)){
            Logger.log(String.format("jump to landingPage params error, context=%s,actionUrl=%s,failSafeUrl=%s"
                    , context,actionUrl,failSafeUrl));
            return;
        }
        // Any URL starting with "http", including https, opens in DMAdActivity with the URL as the
        // "url" extra. Other schemes go to the system as a VIEW intent.
        if (actionUrl.startsWith("http")){
            intent = new Intent(context,DMAdActivity.class);
            intent.putExtra("url",actionUrl);
        }else {
            intent = new Intent(Intent.ACTION_VIEW, Uri.parse(actionUrl)) ;
        }
        try{
            context.startActivity(intent);
        }catch (Exception e){
            intent = new Intent(Intent.ACTION_VIEW, Uri.parse(failSafeUrl)) ;
            try{
                context.startActivity(intent);
            } catch (Exception ee) {
                Logger.log(String.format("jump to landingPage params error, context=%s,actionUrl=%s,failSafeUrl=%s"
                        , context,actionUrl,failSafeUrl));
            }
        }
    }

    // 上报URL
    public void trackImpressions(List<String> impUrls){
        // Each URL gets one GET through the shared HttpClient, and the result of the call is not
        // used.
        if (impUrls == null || impUrls.size() <= 0 ) {
            return;
        }
        for (String url: impUrls){
            HttpClient.getInstance().get(url);
        }

    }

    // 上报URL
    public void trackClicks(List<String> clkUrls){
        if (clkUrls == null || clkUrls.size() <= 0) {
            return;
        }
        for (String url: clkUrls){
            HttpClient.getInstance().get(url);
        }
    }

    public void requestAd(Map<String, Object> params ){
        AdRequest.requestJson(params,new SplashRequestCallback(BaseSplashAd.this) );

    }

    public boolean isNetworkAvailable(){
        AppInfo appInfo = DMAdManager.getInstance().getAppInfo();
        // A missing AppInfo, which happens before init, counts as connected, so the request is
        // still attempted.
        return appInfo==null||
                appInfo.isNetworkConnected();
    }


    public SplashAdVO getAdData() {
        return adData;
    }

    public void setAdData(SplashAdVO adData) {
        this.adData = adData;
    }

    // 结果回调
    public abstract void onResult(Object result);
}
