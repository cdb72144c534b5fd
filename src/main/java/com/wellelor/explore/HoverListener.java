/*
 * Turns hover events on a view into TouchBase.TouchListener callbacks. onHover passes each event
 * to a MotionGestureDetector built with multi-touch off and long press on. The detector calls back
 * into this class. Before forwarding, each callback rewrites the event's action to the matching
 * touch action (DOWN, UP, MOVE), so the listener handles hover the same way it handles touch.
 * lastDownEvent holds a copy of the latest enter event.
 */
package com.wellelor.explore;

import android.content.Context;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import com.wellelor.superime.SuperIMEService;

public class HoverListener implements View.OnHoverListener, MotionGestureDetector.GestureCallback {
    private TouchBase.TouchListener listener;
    private Context context;
    public MotionEvent lastDownEvent; // 最近一次悬停进入事件的副本
    private MotionGestureDetector gestureDetector;

    public HoverListener(SuperIMEService superIMEService, TouchBase.TouchListener touchListener) {

        context = superIMEService;
        listener = touchListener;
        gestureDetector = new MotionGestureDetector(context, this, false);
        gestureDetector.setLongPressEnabled(true);
    }

    @Override
    public boolean onHover(View v, MotionEvent event) {

        return gestureDetector.onTouchEvent(event);
    }

    @Override
    public boolean onDown(MotionEvent e) {
        if (lastDownEvent != null) lastDownEvent.recycle();
        // The copy is made before setAction, so it keeps the hover-enter action. The previous copy
        // is recycled first so only one is held.
        lastDownEvent = MotionEvent.obtain(e);
        e.setAction(MotionEvent.ACTION_DOWN);
        listener.onDown(e);
        return true;
    }

    @Override
    public void onShowPress(MotionEvent e) {

    }

    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        // A hover exit inside the touch slop arrives here and is not passed to the listener.
        return false;
    }

    @Override
    public boolean onUp(MotionEvent e) {
        e.setAction(MotionEvent.ACTION_UP);
        listener.onUp(e);
        return false;
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        // e1 is the detector's stored copy of the enter event, so its action stays MOVE after this
        // call.
        e1.setAction(MotionEvent.ACTION_MOVE);
        e2.setAction(MotionEvent.ACTION_MOVE);
        System.out.println("ImageView onScroll");

        listener.onScroll(e1, e2, distanceX, distanceY);
        return false;
    }

    @Override
    public void onLongPress(MotionEvent e) {
        listener.onLongPress(e);
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY, int fingerCount) {
        Log.i("Gesture", "onFling");
        e1.setAction(MotionEvent.ACTION_MOVE);
        e2.setAction(MotionEvent.ACTION_MOVE);

        // The pointer count is passed as 1, whatever the detector reports.
        listener.onFling(e1, e2, velocityX, velocityY, 1);

        return false;
    }
}
