/*
 * Adds a hidden spinner as the first child, above the content (the last child). It takes over a
 * drag that starts while the content is scrolled to its top and goes more than 60 dp down, and
 * lifting the finger after such a drag calls the listener. A touch-down while refreshing or while
 * disabled never arms a pull.
 */
package com.sohu.inputmethod.settings;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

/**
 * Pull to refresh around a scrolling child: a pull down from the top, when enabled, asks the
 * listener to refresh; a spinner shows while refreshing. finishRefresh hides it and enables
 * pulling again.
 */
public class RefreshableView extends LinearLayout {

    public interface RefreshListener {
        void onRefresh(RefreshableView view);
    }

    private RefreshListener listener;
    private ProgressBar header;
    private boolean enabled = true;
    private boolean refreshing;
    /**
     * -1 means the current gesture has not armed a pull.
     */
    private float downY = -1;
    private boolean pulled;

    public RefreshableView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        header = new ProgressBar(context);
        header.setVisibility(GONE);
        addView(header, 0, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        setGravity(android.view.Gravity.CENTER_HORIZONTAL);
    }

    public void setRefreshListener(RefreshListener listener) {
        this.listener = listener;
    }

    public void setRefreshEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public void setRefreshing(boolean refreshing) {
        this.refreshing = refreshing;
        header.setVisibility(refreshing ? VISIBLE : GONE);
    }

    public boolean getRefreshing() {
        return refreshing;
    }

    public void finishRefresh() {
        setRefreshing(false);
        enabled = true;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        View content = getChildAt(getChildCount() - 1);
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            // Records the start of the gesture only when pulling is enabled, no refresh is running
            // and the content is at its top.
            downY = enabled && !refreshing && content.getScrollY() == 0 ? event.getY() : -1;
            pulled = false;
        }
        // Takes over only on a move past the threshold; the rest of that gesture then goes to
        // onTouchEvent.
        return event.getAction() == MotionEvent.ACTION_MOVE && pulledDown(event);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_MOVE) {
            pulledDown(event);
        } else if (event.getAction() == MotionEvent.ACTION_UP && pulled && listener != null) {
            pulled = false;
            listener.onRefresh(this);
        }
        // Consumes every event once the gesture has been taken over.
        return true;
    }

    private boolean pulledDown(MotionEvent event) {
        // The threshold is 60 dp, for example 120 px at density 2. It is worked out again on each
        // move, so moving back above it clears pulled before the finger is lifted.
        pulled = downY >= 0 && event.getY() - downY > 60 * getResources().getDisplayMetrics().density;
        return pulled;
    }
}
