/*
 * Runs on the main thread once per countdown tick and writes the remaining seconds onto the skip
 * button. At zero it stops the timer and raises event 3, the same event a skip click raises.
 */
package com.dm.sdk.splash;

import com.dm.sdk.event.AdEvent;

public class SkipCountdownRunnable implements Runnable {
    public final SplashAdView.CountdownTimerTask countdownTask;

    public SkipCountdownRunnable(SplashAdView.CountdownTimerTask countdownTask) {
        this.countdownTask = countdownTask;
    }

    @Override
    public void run() {
        if(countdownTask.remainingSeconds >= 0 ){
            countdownTask.outer.skipButton.setText(String.format("%s %ds","跳过", countdownTask.remainingSeconds));
            if(countdownTask.remainingSeconds == 0){   //倒计时已为0
                countdownTask.outer.stopCountdown();
                countdownTask.cancel();

                countdownTask.outer.listener.onAdEvent(new AdEvent(3,null));
            }
            // After zero the counter drops to -1, so any tick that was already posted does
            // nothing.
            countdownTask.remainingSeconds--;
        }


    }
}
