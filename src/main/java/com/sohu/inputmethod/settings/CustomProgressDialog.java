/*
 * A dialog that shows a progress bar and a message in one of two layouts chosen by style: a
 * spinner layout, or a horizontal layout that also prints a count and a percentage. Setters called
 * before the dialog is created have no progress bar yet, so they store their values in pending
 * fields. onCreate inflates the layout, assigns progressBar and replays those values through the
 * same setters. In horizontal style, each change to the bar posts a message to updateHandler,
 * which rewrites the count and percent text from the bar's current values.
 */
package com.sohu.inputmethod.settings;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.wellelor.superime.R;

import java.text.NumberFormat;

/**
 * 进度对话框
 */
public class CustomProgressDialog extends AlertDialog {

    private ProgressBar progressBar;

    /**
     * onCreate picks the layout from this value, so setStyle has to be called before the dialog is
     * first created.
     */
    private int style = ProgressDialog.STYLE_SPINNER;

    private Drawable progressDrawable;

    private Drawable indeterminateDrawable;

    private CharSequence message;

    private boolean indeterminate;

    private int maxProgress;

    private TextView messageView;

    /**
     * Plain setters keep only the last pending value, while the increment methods add up: two
     * incrementProgressBy(5) calls before creation store 10 and replay it as one increment.
     */
    private int pendingProgress;

    private int pendingSecondaryProgress;

    private int pendingIncrement;

    private CharSequence pendingMessage;

    private int pendingSecondaryIncrement;

    private boolean showing;

    private TextView progressNumberView;

    private TextView progressPercentView;

    private String progressFormat;

    private java.text.NumberFormat percentFormat;

    private Handler updateHandler;

    public CustomProgressDialog(Context context, int theme) {
        super(context, theme);
    }

    public CustomProgressDialog(Context context) {
        this(context, R.style.Theme_ProgressDialog);
    }

    protected void onCreate(Bundle icicle) {

        LayoutInflater inflater = LayoutInflater.from(getContext());

        if (style == ProgressDialog.STYLE_HORIZONTAL) {

            // The handler is created before the replay below, so sendProgressUpdate has a target
            // when the replayed setters call it.
            updateHandler = new Handler() {
                public void handleMessage(Message msg) {
                    super.handleMessage(msg);

                    // customized the style for ProgressDialog
                    int progress = progressBar.getProgress();
                    int max = progressBar.getMax();
                    // Progress 30 of max 120 with message "files" gives "30/120 files" and a
                    // percent of 0.25, shown bold as 25% in a typical locale. A max of 0 or less
                    // shows 0/0 and 0% instead of dividing.
                    if (max > 0) {
                        progressNumberView.setText(String.format(progressFormat,
                                progress, max));
                        double percent = (double) progress / (double) max;
                        SpannableString percentText = new SpannableString(percentFormat
                                .format(percent));
                        percentText.setSpan(new StyleSpan(Typeface.BOLD), 0,
                                percentText.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        progressPercentView.setText(percentText);
                    } else {
                        progressNumberView.setText(String.format(
                                progressFormat, 0, 0));
                        String zeroPercent = percentFormat.format(0);
                        SpannableString percentText = new SpannableString(zeroPercent);
                        percentText.setSpan(new StyleSpan(Typeface.BOLD), 0,
                                percentText.length(),
                                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        progressPercentView.setText(percentText);
                    }
                }
            };

            View view = inflater.inflate(R.layout.alert_progress_dialog, null);
            progressBar = (ProgressBar) view.findViewById(R.id.progress);
            progressNumberView = (TextView) view
                    .findViewById(R.id.progress_number);

            // The message known at creation is appended to the count format once; later setMessage
            // calls change only messageView.
            String str = "%d/%d";
            if (!TextUtils.isEmpty(message)) {
                str += " " + message;
            }
            progressFormat = str;
            progressPercentView = (TextView) view
                    .findViewById(R.id.progress_percent);
            // Percentages are rounded to whole numbers.
            percentFormat = NumberFormat.getPercentInstance();
            percentFormat.setMaximumFractionDigits(0);
            messageView = (TextView) view.findViewById(android.R.id.message);
            setView(view);
        } else {

            View view = inflater.inflate(R.layout.progress_dialog, null);
            progressBar = (ProgressBar) view.findViewById(android.R.id.progress);
            messageView = (TextView) view.findViewById(R.id.message);
            setView(view);
        }

        // Only positive pending numbers are replayed, so a value of 0 or less set before creation
        // has no effect on the bar, and neither does a negative sum of increments.
        if (maxProgress > 0) {
            setMax(maxProgress);
        }
        if (pendingProgress > 0) {
            setProgress(pendingProgress);
        }
        if (pendingSecondaryProgress > 0) {
            setSecondaryProgress(pendingSecondaryProgress);
        }
        if (pendingIncrement > 0) {
            incrementProgressBy(pendingIncrement);
        }
        if (pendingSecondaryIncrement > 0) {
            incrementSecondaryProgressBy(pendingSecondaryIncrement);
        }
        if (progressDrawable != null) {
            setProgressDrawable(progressDrawable);
        }
        if (indeterminateDrawable != null) {
            setIndeterminateDrawable(indeterminateDrawable);
        }
        if (pendingMessage != null) {
            setMessage(pendingMessage);
        }
        // Always applied, so the bar is determinate unless setIndeterminate(true) was called.
        setIndeterminate(indeterminate);
        // One update fills the count and percent text even when nothing was replayed.
        sendProgressUpdate();
        super.onCreate(icicle);
    }

    @Override
    public void onStart() {
        super.onStart();
        // showing is true from onStart until onStop.
        showing = true;
    }

    protected void onStop() {
        super.onStop();
        showing = false;
    }

    public void setProgress(int value) {
        // Like the other setters it tests progressBar, so the value replayed by onCreate, before
        // onStart, reaches the bar.
        if (progressBar != null) {
            progressBar.setProgress(value);
            sendProgressUpdate();
        } else {
            pendingProgress = value;
        }
    }

    public void setSecondaryProgress(int secondaryProgress) {
        if (progressBar != null) {
            progressBar.setSecondaryProgress(secondaryProgress);
            sendProgressUpdate();
        } else {
            pendingSecondaryProgress = secondaryProgress;
        }
    }

    public void setMax(int max) {
        if (progressBar != null) {
            progressBar.setMax(max);
            sendProgressUpdate();
        } else {
            maxProgress = max;
        }
    }

    public void incrementProgressBy(int diff) {
        if (progressBar != null) {
            progressBar.incrementProgressBy(diff);
            sendProgressUpdate();
        } else {
            pendingIncrement += diff;
        }
    }

    public void incrementSecondaryProgressBy(int diff) {
        if (progressBar != null) {
            progressBar.incrementSecondaryProgressBy(diff);
            sendProgressUpdate();
        } else {
            pendingSecondaryIncrement += diff;
        }
    }

    public void setProgressDrawable(Drawable d) {
        if (progressBar != null) {
            progressBar.setProgressDrawable(d);
        } else {
            progressDrawable = d;
        }
    }

    public void setIndeterminateDrawable(Drawable d) {
        if (progressBar != null) {
            progressBar.setIndeterminateDrawable(d);
        } else {
            indeterminateDrawable = d;
        }
    }

    public void setIndeterminate(boolean indeterminate) {
        if (progressBar != null) {
            progressBar.setIndeterminate(indeterminate);
        } else {
            this.indeterminate = indeterminate;
        }
    }

    @Override
    public void setMessage(CharSequence message) {
        // Both styles write to messageView. Before creation the text is kept as pendingMessage for
        // replay and as message for the horizontal count format.
        if (progressBar != null) {
            if (style == ProgressDialog.STYLE_HORIZONTAL) {
                messageView.setText(message);

            } else {
                messageView.setText(message);
            }
        } else {
            this.message = pendingMessage = message;
        }
    }

    public void setStyle(int style) {
        this.style = style;
    }

    /**
     * Does nothing in spinner style, which has no count or percent text to refresh.
     */
    private void sendProgressUpdate() {
        if (style == ProgressDialog.STYLE_HORIZONTAL) {
            updateHandler.sendEmptyMessage(0);
        }
    }
}
