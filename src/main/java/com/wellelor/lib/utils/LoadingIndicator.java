/*
 * Appends a cycling run of dots to a TextView on the main thread. start saves the current text and
 * posts this runnable. Each run shows one to three dots and reposts itself every STEP_MS. stop
 * cancels the pending post and puts the saved text back. Instances come from Builder.
 */
package com.wellelor.lib.utils;

import android.os.Handler;
import android.os.Looper;
import android.widget.TextView;

/**
 * Animates a loading message: one to three dots after the text, changing every half second,
 * until stopped (the original text is then put back).
 */
public class LoadingIndicator implements Runnable {

    private static final long STEP_MS = 500;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final TextView textView;
    private CharSequence text;
    private int dots;

    private LoadingIndicator(TextView textView) {
        this.textView = textView;
    }

    public static Builder create(TextView textView) {
        return new Builder(textView);
    }

    public LoadingIndicator start() {
        text = textView.getText();
        dots = 0;
        handler.post(this);
        return this;
    }

    public void stop() {
        handler.removeCallbacks(this);
        // The null check makes a stop before start, or a second stop, leave the view alone.
        if (text != null) {
            textView.setText(text);
            text = null;
        }
    }

    @Override
    public void run() {
        // The count goes 1, 2, 3, then back to 1; for example, dots 3 gives 3 % 3 + 1 = 1.
        dots = dots % 3 + 1;
        textView.setText(text + "...".substring(0, dots));
        handler.postDelayed(this, STEP_MS);
    }

    public static class Builder {
        private final TextView textView;

        Builder(TextView textView) {
            this.textView = textView;
        }

        public LoadingIndicator build() {
            return new LoadingIndicator(textView);
        }
    }
}
