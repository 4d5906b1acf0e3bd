/*
 * Counts down on a send-code button: each tick disables it and shows the whole seconds left, and
 * the finish re-enables it and restores the label it had when the timer was built.
 */
package com.ml.fengcha.utils;

import android.os.CountDownTimer;
import android.widget.Button;

/**
 * Keeps the send-code button disabled while it counts down the seconds left, then restores it.
 */
public class VerificationCountDownTimer extends CountDownTimer {
    private final Button button;
    private final CharSequence text;

    public VerificationCountDownTimer(Button button, long millisInFuture, long countDownInterval) {
        super(millisInFuture, countDownInterval);
        this.button = button;
        this.text = button.getText();
    }

    @Override
    public void onTick(long millisUntilFinished) {
        button.setEnabled(false);
        // Rounds up so the first tick shows the full count, e.g. 59001 ms left shows 60s and 1 ms
        // shows 1s.
        button.setText((millisUntilFinished + 999) / 1000 + "s");
    }

    @Override
    public void onFinish() {
        button.setEnabled(true);
        button.setText(text);
    }
}
