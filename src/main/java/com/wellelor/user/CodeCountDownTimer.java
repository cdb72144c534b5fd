/*
 * Counts down 60 seconds in one-second ticks and forwards the whole seconds left to a
 * CountDownListener, then signals the end once.
 */
package com.wellelor.user;

import android.os.CountDownTimer;

public class CodeCountDownTimer extends CountDownTimer {
    public CountDownListener listener;
    private boolean finished = true;

    public CodeCountDownTimer(CountDownListener listener) {
        super(60000, 1000);
        this.listener = listener;
    }

    @Override
    public void onTick(long millisUntilFinished) {
        if (listener != null) {
            finished = false;
            // Integer division truncates, so 59,800 ms left is reported as 59.
            listener.onCountDownTick(millisUntilFinished / 1000);
        }
    }

    @Override
    public void onFinish() {
        if (listener != null) {
            finished = true;
            listener.onCountDownFinish();
        }
    }
}
