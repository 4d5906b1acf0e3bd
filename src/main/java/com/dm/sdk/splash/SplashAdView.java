/*
 * Drives one splash ad from request to display. showIn waits for the container's first layout;
 * SplashLayoutListener then checks size and network, starts the timeout and sends the request.
 * onResult receives the parsed data or an error, loadImage fetches the first image, and showImage
 * builds the views and starts the skip countdown. Two Timers run alongside: the timeout reports
 * failure if no image has shown in time, and the countdown ticks once a second onto the main
 * handler. Every outcome reaches the listener as an AdEvent, so setAdEventListener must be called
 * before showIn.
 */
package com.dm.sdk.splash;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.dm.sdk.common.util.AdError;
import com.dm.sdk.event.AdEvent;
import com.dm.sdk.event.AdEventListener;
import com.dm.sdk.core.AdRequest;
import com.dm.sdk.model.SplashAdVO;
import com.dm.sdk.util.ButtonFactory;
import com.dm.sdk.util.DensityUtil;
import com.dm.sdk.view.AdView;

import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 功能描述：开屏广告View
 */
public class SplashAdView extends BaseSplashAd implements AdView {

    public  String posId;
    public  String appId;
    public  Context context;

    public SplashAdVO adInfo;

    public ImageView imageView;
    public ViewGroup container;
    public ViewTreeObserver.OnGlobalLayoutListener layoutListener;
    public View.OnClickListener clickListener;
    public AdEventListener listener;
    public Button skipButton;

    /**
     * Set to false when the timeout starts and to true once the image is on screen. The timeout
     * task reads it on the timer thread to decide whether to report failure.
     */
    public boolean imageLoaded;

    public int duration;
    public Timer timeoutTimer;
    public Timer countdownTimer;
    public SplashAdView(Context context, String appId, String posId) {
        layoutListener = new SplashLayoutListener(this);
        clickListener = new SplashClickListener(this);
        this.context = context;
        this.appId = appId;
        this.posId = posId;
    }

    /**
     * The fetch delay becomes the timeout in milliseconds used by startTimeout.
     */
    @Override
    public void setFetchDelay(int fetchDelay) {
        duration = fetchDelay;
    }

    // 展示图片
    public final void showImage(Bitmap bitmap){
        // Views are created only after the image has arrived. A failed load therefore leaves the
        // container empty, since the layout listener already cleared it.
        setupViews();
        imageView.setImageBitmap(bitmap);
        ObjectAnimator animator = ObjectAnimator.ofFloat(imageView, "alpha", 0f, 1f);
        animator.setDuration(500);
        animator.start();
        startCountdown();
        listener.onAdEvent(new AdEvent(1,null));
        // Setting this makes the still-scheduled timeout skip its failure report when it fires
        // later.
        imageLoaded = true;
        trackImpressions(adInfo.getImpTrackers());
    }

    @Override
    public void showIn(ViewGroup container) {
        this.container = container;
        // Only INVISIBLE is rejected here, with code 40001; a GONE container still waits for
        // layout.
        if (container.getVisibility() == View.INVISIBLE){
            // 页面不可见
            listener.onAdEvent(new AdEvent(5,new Object[]{40001}));
            return;
        }
        // Check for when the view has been laid out. Very helpful for knowing when width & height are set
        container.getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);
    }

    @Override
    public void setAdEventListener(AdEventListener l) {
        // 缓存active的listener
        listener = l;
    }

    @Override
    public void onResult(Object result) {
        if (result instanceof SplashAdVO){
            adInfo = (SplashAdVO) result;
            // A code of 2000 means the ad can be shown. Any other code is passed to the listener
            // as the error code, and the timeout keeps running while the image loads.
            if (adInfo.getCode() == 2000){
                // 数据正常，进行广告渲染
                listener.onAdEvent(new AdEvent(4,null));
                // 加载图片
                loadImage();
            }else {
                // 数据请求成功，但是展示异常或者无，报错
                stopTimeout();
                listener.onAdEvent(new AdEvent(5,new Object[]{adInfo.getCode()}));
            }
        } else if (result instanceof AdError){
            // 数据请求不成功
            stopTimeout();
            listener.onAdEvent(new AdEvent(5,new Object[]{((AdError)result).getErrorCode()}));

        }

    }

    public final void setupViews() {
        imageView = new ImageView(context);
        imageView.setOnClickListener(clickListener);
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        RelativeLayout.LayoutParams imgLp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        container.addView(imageView, imgLp);

        skipButton =  ButtonFactory.createButton(context,"跳过", 14, Color.WHITE,Color.argb(150,0,0,0));
        skipButton.setPadding(0,0,0,0);
        skipButton.setOnClickListener(clickListener);
        //调整跳过按钮布局样式
        FrameLayout.LayoutParams btnLp = new FrameLayout.LayoutParams(DensityUtil.dpToPx(context, 70), DensityUtil.dpToPx(context,30));
        btnLp.gravity = Gravity.END;
        btnLp.topMargin = DensityUtil.dpToPx(context, 15);
        btnLp.rightMargin = DensityUtil.dpToPx(context, 15);
        container.addView(skipButton, btnLp);

        addAdLabel(context,container);
    }

    /**
     * The container's height and width are only non-zero after layout, which is why this is called
     * from the layout listener.
     */
    public final void reportAdRequest(  ) {
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("pos_id", posId);
        params.put("ch", container.getHeight());
        params.put("cw", container.getWidth());
        params.put("pt", 1);
        requestAd(params);
    }

    public final void loadImage() {
        // An empty or missing image list reports 4000 and stops the timeout. Otherwise only the
        // first image is downloaded.
        if (adInfo.getImages() == null || adInfo.getImages().size() <= 0){
            //数据有问题
            stopTimeout();
            listener.onAdEvent(new AdEvent(5,new Object[]{4000}));
        }else {
            AdRequest.loadBitmap(adInfo.getImages().get(0),new SplashImageCallback(SplashAdView.this));
        }
    }

    // 倒计时给一点宽容度
    public final void startTimeout() {
        // Allows at least 3 seconds: a fetch delay of 2000 gives 3000 ms, 5000 stays 5000, and an
        // unset delay of 0 also gives 3000.
        int delay = duration < 3000 ? 3000 : duration;
        imageLoaded = false;
        // Cancels the previous Timer first, so a repeated start does not leave two timeouts
        // running.
        if (timeoutTimer != null) {
            timeoutTimer.cancel();
            timeoutTimer = null;
        }
        timeoutTimer = new Timer();
        timeoutTimer.schedule(new TimeoutTimerTask(), delay);
    }

    public final void startCountdown() {
        if (countdownTimer != null) {
            countdownTimer.cancel();
            countdownTimer = null;
        }
        countdownTimer = new Timer();
        // The first tick runs at once and then one runs every second, each posting a
        // SkipCountdownRunnable to the main thread.
        countdownTimer.schedule(new CountdownTimerTask(), 0, 1000);
    }

    public final void stopCountdown() {
        if (countdownTimer != null) {
            countdownTimer.cancel();
            countdownTimer = null;
        }
    }

    public final void stopTimeout() {
        if (timeoutTimer != null) {
            timeoutTimer.cancel();
            timeoutTimer = null;
        }
    }

    class CountdownTimerTask extends TimerTask{
        final SplashAdView outer;
        /**
         * Computed when the task is created, from the duration in milliseconds. For example, 5000
         * gives 5, so the button counts 5s down to 0s over six ticks and the end event fires at 5
         * seconds.
         */
        public int remainingSeconds = SplashAdView.this.adInfo.getDuration() / 1000;

        public CountdownTimerTask() {
            this.outer = SplashAdView.this;
        }

        @Override
        public void run() {
            Handler handler = outer.handler;
            if (handler!=null){
                handler.post(new SkipCountdownRunnable(CountdownTimerTask.this));
            }

        }
    }
    // 请求超时
    private class TimeoutTimerTask extends TimerTask {

        @Override
        public void run() {
            // This runs on the timer thread, so the failure event below is also raised there
            // rather than on the main thread.
            stopTimeout(); // 关闭广告
            if(!imageLoaded) { // 广告未渲染出来
                // 50001 is reported only if the image never appeared; the pending requests are
                // then cancelled.
                listener.onAdEvent(new AdEvent(5,new Object[]{50001}));
                cancelRequests();
                cancel();
            }
        }
    }
}
