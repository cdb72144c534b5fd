package com.wellelor.explore;

import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.ViewConfiguration;

/**
 * Detects gestures from hover {@link MotionEvent}s and reports them to a {@link GestureCallback}.
 * <p/>
 * To use this class, call {@link #onTouchEvent(MotionEvent)} with every hover event
 * received by a {@link android.view.View.OnHoverListener}.
 */
public class MotionGestureDetector {

    //<editor-fold desc="Fields">
    private static final int longPressTimeout;
    /**
     * Read once per process from static ViewConfiguration getters and shared by all instances.
     */
    private static final int tapTimeout;
    private static final int doubleTapTimeout;
    private final GestureCallback gestureListener;
    private final Handler handler;
    private boolean isLongPressEnabled;
    private float lastMotionX;
    private float lastMotionY;
    private boolean inTapRegion;
    private boolean isDoubleTapCandidate;
    private MotionEvent currentDownEvent;
    private MotionEvent previousDownEvent;
    private MotionEvent previousUpEvent;
    private int touchSlopSquare;
    private int doubleTapSlopSquare;
    private int minimumFlingVelocity;
    private int maximumFlingVelocity;
    private int pointerCount;
    private boolean hasScrolled;
    private boolean isDown;
    private boolean longPressFired;
    private boolean doubleTapPending;
    private boolean multiTouchEnabled;
    private boolean ignoreNextUp;
    /**
     * This is compared with a squared pixel distance, so 400 means a radius of 20 pixels.
     */
    private int doubleTapDistanceLimit = 400;
    int focusX = 0;
    int focusY = 0;
    private VelocityTracker velocityTracker;
    //</editor-fold>

    static {
        longPressTimeout = ViewConfiguration.getLongPressTimeout();
        tapTimeout = ViewConfiguration.getTapTimeout();
        doubleTapTimeout = ViewConfiguration.getDoubleTapTimeout();
    }

    //<editor-fold desc="Constructors">

    /**
     * Creates a MotionGestureDetector with the supplied listener that runs deferred messages on a
     * given thread-specific {@link Looper}.
     *
     * @param context         the application's context
     * @param gestureListener the listener invoked for all the callbacks, this must not be null
     * @param handler         the handler to use
     * @param multiTouch         Indicates whether to enable multi-touch.
     *
     * @throws NullPointerException if {@code listener} is null
     */
    public MotionGestureDetector(final Context context, final GestureCallback gestureListener, final Handler handler,
                                 final boolean multiTouch) {
        // Only the given handler's looper is used. With null, the handler binds to the
        // constructing thread's looper.
        if (handler != null) {
            this.handler = new GestureEventHandler(handler);
        } else {
            this.handler = new GestureEventHandler();
        }
        this.gestureListener = gestureListener;
        this.initialize(context, multiTouch);
    }

    /**
     * Creates a MotionGestureDetector with the supplied listener that runs deferred messages on the
     * current thread's {@link Looper}.
     *
     * @param context         the application's context
     * @param gestureListener the listener invoked for all the callbacks, this must not be null
     * @param multiTouchEnabled         Indicates whether to enable multi-touch.
     *
     * @throws NullPointerException if {@code listener} is null
     */
    public MotionGestureDetector(final Context context, final GestureCallback gestureListener,
                                 final boolean multiTouchEnabled) {
        // null selects the Handler overload, which already initializes with the SDK-derived flag.
        // This call then overwrites multiTouchEnabled with the caller's value.
        this(context, gestureListener, null);
        this.initialize(context, multiTouchEnabled);
    }

    /**
     * Creates a MotionGestureDetector with the supplied listener that runs deferred messages on a
     * given thread-specific {@link Looper}.
     *
     * @param context         the application's context
     * @param gestureListener the listener invoked for all the callbacks, this must not be null
     * @param handler         the handler to use
     *
     * @throws NullPointerException if {@code listener} is null
     */
    public MotionGestureDetector(final Context context, final GestureCallback gestureListener, final Handler handler) {
        // Multi-touch defaults to true only with a non-null context targeting FROYO (API 8) or
        // later.
        this(context, gestureListener, handler, context != null &&
                (context.getApplicationInfo().targetSdkVersion >= Build.VERSION_CODES.FROYO));
    }

    //</editor-fold>

    //<editor-fold desc="Handler">
    private class GestureEventHandler extends Handler {
        GestureEventHandler() {
            super();
        }

        GestureEventHandler(final Handler handler) {
            super(handler.getLooper());
        }

        @Override
        public void handleMessage(final Message msg) {
            switch (msg.what) {
                case 1: // show press
                    gestureListener.onShowPress(currentDownEvent);
                    break;

                case 2: // long press
                    dispatchLongPress();
                    break;

                // Code 3 is accepted and ignored. This class never posts it, only removes it.
                case 3: // tap
                    break;

                default:
                    // Only codes 1, 2 and 3 may be posted to this handler.
                    throw new RuntimeException("Unknown message " + msg);
            }
        }
    }
    //</editor-fold>

    //<editor-fold desc="Initialization methods, accessors, mutators">
    private void initialize(final Context context, final boolean multiTouchEnabled) {

        if (gestureListener == null) {
            throw new NullPointerException("OnGestureListener must not be null");
        }
        int touchSlop;
        int doubleTapSlop;
        isLongPressEnabled = true;
        this.multiTouchEnabled = multiTouchEnabled;
        // With a null context both slops and both fling limits stay 0. Any whole-pixel move then
        // leaves the tap region, and any nonzero velocity inside 200 ms counts as a fling.
        if (context != null) {
            final ViewConfiguration viewConfiguration = ViewConfiguration.get(context);
            touchSlop = viewConfiguration.getScaledTouchSlop();
            doubleTapSlop = viewConfiguration.getScaledDoubleTapSlop();
            minimumFlingVelocity = viewConfiguration.getScaledMinimumFlingVelocity();
            maximumFlingVelocity = viewConfiguration.getScaledMaximumFlingVelocity();
        } else {
            touchSlop = 0;
            doubleTapSlop = 0;
        }
        this.touchSlopSquare = touchSlop * touchSlop;
        this.doubleTapSlopSquare = doubleTapSlop * doubleTapSlop;
    }

    /**
     * Set whether longpress is enabled, if this is enabled when a user
     * hovers and holds still you get a longpress event. By default
     * longpress is enabled.
     *
     * @param isLongPressEnabled whether longpress should be enabled.
     */
    public void setLongPressEnabled(final boolean isLongPressEnabled) {
        // A long press that is already scheduled still fires. Disabling only stops new ones from
        // being scheduled at the next hover enter.
        this.isLongPressEnabled = isLongPressEnabled;
    }
    //</editor-fold>

    //<editor-fold desc="Public methods">

    /**
     * Analyzes the given hover event and notifies the listener.
     *
     * @param ev the current motion event
     *
     * @return {@code true} if the {@link GestureCallback} consumed the event, else {@code false}
     */
    public boolean onTouchEvent(final MotionEvent ev) {
        // There is no catch here, so exceptions from the listener reach the hover listener that
        // called this.
        final int action = ev.getAction();
        final float y = ev.getY();
        final float x = ev.getX();

        if (velocityTracker == null) {
            velocityTracker = VelocityTracker.obtain();
        }
        velocityTracker.addMovement(ev);
        boolean handled = false;

        // Hover enter plays the part of a down, hover move of a move, and hover exit of an up.
        switch (action & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_HOVER_EXIT:
                isDown = false;
                final MotionEvent currentUpEvent = MotionEvent.obtain(ev);
                // The exit is reported as one of these, in this priority order: end of long press,
                // tap, then fling or end of scroll.
                if (longPressFired) {
                    handler.removeMessages(3);
                    handled = gestureListener.onUp(ev);
                    longPressFired = false;
                } else if (inTapRegion) {
                    handled = gestureListener.onSingleTapUp(ev);
                } else {
                    final VelocityTracker velocityTracker = this.velocityTracker;
                    velocityTracker.computeCurrentVelocity(1000, maximumFlingVelocity);
                    final float velocityY = velocityTracker.getYVelocity();
                    final float velocityX = velocityTracker.getXVelocity();
                    // The fling window is measured from the enter event's time and must be under
                    // 200 ms.
                    final long duration = ev.getEventTime() - currentDownEvent.getEventTime();
                    if (((Math.abs(velocityY) > (minimumFlingVelocity)) || (Math.abs(velocityX) > (minimumFlingVelocity)))
                            && duration < 200) {
                        handled = gestureListener.onFling(currentDownEvent, ev, velocityX, velocityY, pointerCount);
                    } else if (hasScrolled) {
                        handled = gestureListener.onUp(ev);
                    }
                }
                if (previousUpEvent != null) {
                    previousUpEvent.recycle();
                }
                previousUpEvent = currentUpEvent;
                // The tracker is released on every exit; the next hover event gets a fresh one.
                velocityTracker.recycle();
                velocityTracker = null;
                ignoreNextUp = false;
                handler.removeMessages(1);
                handler.removeMessages(2);
                break;

            case MotionEvent.ACTION_HOVER_ENTER:
                pointerCount = ev.getPointerCount();
                hasScrolled = false;
                doubleTapPending = false;
                lastMotionX = x;
                lastMotionY = y;
                if (previousDownEvent != null) {
                    System.out.println("ev.getEventTime()" + ev.getEventTime());
                    System.out.println("mCurrentDownEvent.getEventTime()" + currentDownEvent.getEventTime());
                }
                // The previous enter copy is recycled before it is replaced. Listeners must copy
                // an event they keep.
                if (currentDownEvent != null) {
                    currentDownEvent.recycle();
                }
                currentDownEvent = MotionEvent.obtain(ev);
                inTapRegion = true;
                isDoubleTapCandidate = true;
                isDown = true;
                longPressFired = false;
                if (isLongPressEnabled) {
                    handler.removeMessages(2);
                    if (!ignoreNextUp) {
                        // The long press fires at enter time + tapTimeout + longPressTimeout. For
                        // example, 100 + 500 puts it 600 ms after the enter.
                        handler.sendEmptyMessageAtTime(2, currentDownEvent.getEventTime() + tapTimeout + longPressTimeout);
                    }
                }
                handler.sendEmptyMessageAtTime(1, currentDownEvent.getEventTime() + tapTimeout);
                handled |= gestureListener.onDown(ev);
                break;


            case MotionEvent.ACTION_HOVER_MOVE:
                // Distance is measured from the enter point, truncated to whole pixels and
                // squared. For example, dx 6 and dy 8 give 100.
                final int deltaX = (int) (x - currentDownEvent.getX());
                final int deltaY = (int) (y - currentDownEvent.getY());
                final int distance = (deltaX * deltaX) + (deltaY * deltaY);
                // Leaving the slop cancels show press and long press.
                if (distance > touchSlopSquare) {
                    inTapRegion = false;
                    handler.removeMessages(3);
                    handler.removeMessages(1);
                    handler.removeMessages(2);
                } else if (longPressFired) {
                    break;
                } else if (ev.getPointerCount() > 1) {
                    break;
                }

                final float scrollDistanceX = lastMotionX - x;
                final float scrollDistanceY = lastMotionY - y;
                if (inTapRegion) {
                    if (distance > touchSlopSquare) {
                        handled = gestureListener.onScroll(currentDownEvent, ev, scrollDistanceX, scrollDistanceY);
                        lastMotionX = x;
                        lastMotionY = y;
                        hasScrolled = true;
                        inTapRegion = false;
                        handler.removeMessages(3);
                        handler.removeMessages(1);
                        handler.removeMessages(2);
                    }
                    if (distance > doubleTapDistanceLimit) {
                        isDoubleTapCandidate = false;
                    }
                } else if (Math.abs(scrollDistanceX) >= 1 || Math.abs(scrollDistanceY) >= 1) {
                    handled = gestureListener.onScroll(currentDownEvent, ev, scrollDistanceX, scrollDistanceY);
                    lastMotionX = x;
                    lastMotionY = y;
                    hasScrolled = true;
                }
                break;


            case MotionEvent.ACTION_CANCEL:
                cancel();
                break;
        }

        return handled;
    }

    //</editor-fold>

    //<editor-fold desc="Support methods">

    private void cancel() {
        // Drops all pending messages and releases the tracker; the next event obtains a new one.
        handler.removeMessages(1);
        handler.removeMessages(2);
        handler.removeMessages(3);
        velocityTracker.recycle();
        velocityTracker = null;
        ignoreNextUp = false;
        isDown = false;
        if (longPressFired) {
            longPressFired = false;
        }
    }

    private void dispatchLongPress() {
        // longPressFired makes moves inside the slop be ignored and turns the following exit
        // into onUp.
        handler.removeMessages(3);
        longPressFired = true;
        gestureListener.onLongPress(currentDownEvent);
    }

    //</editor-fold>

    //<editor-fold desc="Interfaces">
    /**
     * The listener that is used to notify when gestures occur.
     * <p/>
     * <p>gestureListener notifies you when the various different gestures occur.
     * <p>
     * The callbacks returning a boolean report whether the gesture was handled.
     */
    public interface GestureCallback {

        /**
         * Notified when a hover starts with the enter {@link MotionEvent}
         * that triggered it. This will be triggered immediately for
         * every enter event. All other events should be preceded by this.
         *
         * @param e The enter motion event.
         *
         * @return {@code true} if the event was handled, else {@code false}
         */
        boolean onDown(MotionEvent e);

        /**
         * @param e The original motion event.
         *
         * @return {@code true} if the event was handled, else {@code false}.
         */
        boolean onUp(MotionEvent e);

        /**
         * The user has started hovering and not moved or left yet.
         * This event is commonly used to provide visual
         * feedback to the user to let them know that their action has been
         * recognized i.e. highlight an element.
         *
         * @param e The enter motion event
         */
        void onShowPress(MotionEvent e);

        /**
         * Notified when a tap occurs with the exit {@link MotionEvent}
         * that triggered it.
         *
         * @param e The exit motion event that completed the tap
         *
         * @return {@code true} if the event was handled, else {@code false}
         */
        boolean onSingleTapUp(MotionEvent e);

        /**
         * Notified when a scroll occurs with the initial enter {@link MotionEvent} and the
         * current move {@link MotionEvent}. The distance in x and y is also supplied for
         * convenience.
         *
         * @param e1        The first enter motion event that started the scrolling.
         * @param e2        The move motion event that triggered the current onScroll.
         * @param distanceX The distance along the X axis that has been scrolled since the last
         *                  call to onScroll. This is NOT the distance between {@code e1}
         *                  and {@code e2}.
         * @param distanceY The distance along the Y axis that has been scrolled since the last
         *                  call to onScroll. This is NOT the distance between {@code e1}
         *                  and {@code e2}.
         *
         * @return {@code true} if the event was handled, else {@code false}
         */
        boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY);

        /**
         * Notified when a long press occurs with the initial enter {@link MotionEvent}
         * that trigged it.
         *
         * @param e The initial enter motion event that started the longpress.
         */
        void onLongPress(MotionEvent e);

        /**
         * Notified of fling (Swipe) occurs with the initial enter {@link MotionEvent}, the current
         * {@link MotionEvent}, the velocity in the X and Y axis direction and number of pointers on screen
         *
         * @param e1        The first enter motion event that started the fling.
         * @param e2        The motion event that triggered the current onFling.
         * @param velocityX The velocity of this fling measured in pixels per second along the x axis.
         * @param velocityY The velocity of this fling measured in pixels per second along the y axis.
         * @param noOfPointerDown    The number of pointers on screen when the fling occurred.
         *
         * @return {@code true} if the event was handled, else {@code false}
         */
        boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY, int noOfPointerDown);
    }
    //</editor-fold>
}
