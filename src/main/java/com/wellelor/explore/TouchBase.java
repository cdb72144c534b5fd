package com.wellelor.explore;

import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.ViewConfiguration;

/**
 * Gesture detector for touch MotionEvents: feed every event to onTouchEvent and results arrive on
 * GestureListener, plus DoubleTapListener if one is set. Deferred work runs as handler messages: 1
 * is show press, 2 is long press, 3 is single tap confirmed.
 */
public class TouchBase {

    //<editor-fold desc="Fields">
    private static final int longPressTimeout;
    /**
     * The timeouts come from static ViewConfiguration getters, so they are read once per process,
     * shared by every instance, and not scaled to any context.
     */
    private static final int tapTimeout;
    private static final int doubleTapTimeout;
    private boolean isDoubleTapInProgress = false;
    private boolean hasPendingLongPress;
    private boolean isStillDown;
    private boolean isLongPressed;
    private final GestureListener gestureListener;
    private DoubleTapListener doubleTapListener;
    private final Handler handler;
    private VelocityTracker velocityTracker;
    private boolean isLongPressEnabled;
    private float lastMotionX;
    private float lastMotionY;
    private boolean inTapRegion;
    private boolean isDoubleTapCandidate;
    private MotionEvent currentDownEvent;
    private MotionEvent previousUpEvent;
    private int touchSlopSquare;
    private int doubleTapSlopSquare;
    private int minimumFlingVelocity;
    private int maximumFlingVelocity;
    private int pointerCount;
    private boolean isScrolling;
    private Context context;
    private long firstTapTime;
    private long lastPointerUpTime;
    private boolean doubleTapHandled = false;
    private boolean isMultiTouchEnabled;
    /**
     * This is compared with a squared pixel distance, so 400 means a radius of 20 pixels from the
     * down point.
     */
    private int doubleTapDistanceLimit = 400;
    /**
     * While false (set by the listener for touches on the keyboard and candidate bar), moves are
     * passed on as scrolls and the lift to TouchListener.dispatchTouchAction, with no tap, long
     * press or fling classification.
     */
    private boolean active = true;
    //</editor-fold>

    static {
        longPressTimeout = ViewConfiguration.getLongPressTimeout();
        tapTimeout = ViewConfiguration.getTapTimeout();
        doubleTapTimeout = ViewConfiguration.getDoubleTapTimeout();
    }

    //<editor-fold desc="Constructors">

    /**
     * Creates a TouchBase with the supplied listener that runs deferred messages on a
     * given thread-specific {@link Looper}.
     *
     * @param context         the application's context
     * @param gestureListener the listener invoked for all the callbacks, this must not be null
     * @param handler         the handler to use
     * @param isMultiTouchEnabled Indicates whether to enable multi-touch.
     *
     * @throws NullPointerException if {@code listener} is null
     */
    public TouchBase(final Context context, final GestureListener gestureListener, final Handler handler,
                     final boolean isMultiTouchEnabled) {
        this.context = context;
        // Only the given handler's looper is used. With null, the no-argument Handler constructor
        // binds to the calling thread's looper, so that thread must have one.
        if (handler != null) {
            this.handler = new GestureHandler(handler);
        } else {
            this.handler = new GestureHandler();
        }
        this.gestureListener = gestureListener;
        // A listener that also implements DoubleTapListener, as TouchListener does, is registered
        // for double-tap callbacks without a separate call.
        if (gestureListener instanceof DoubleTapListener) {
            setDoubleTapListener((DoubleTapListener) gestureListener);
        }
        this.initialize(context, isMultiTouchEnabled);
    }

    /**
     * Creates a TouchBase with the supplied listener that runs deferred messages on the
     * current thread's {@link Looper}.
     *
     * @param context             the application's context
     * @param gestureListener     the listener invoked for all the callbacks, this must not be null
     * @param isMultiTouchEnabled Indicates whether to enable multi-touch.
     *
     * @throws NullPointerException if {@code listener} is null
     */
    public TouchBase(final Context context, final GestureListener gestureListener,
                     final boolean isMultiTouchEnabled) {
        // null selects the Handler overload, which already runs initialize with the SDK-derived
        // flag. This second call overwrites isMultiTouchEnabled with the caller's value.
        this(context, gestureListener, null);
        this.initialize(context, isMultiTouchEnabled);
    }

    /**
     * Creates a TouchBase with the supplied listener that runs deferred messages on a
     * given thread-specific {@link Looper}.
     *
     * @param context         the application's context
     * @param gestureListener the listener invoked for all the callbacks, this must not be null
     * @param handler         the handler to use
     *
     * @throws NullPointerException if {@code listener} is null
     */
    public TouchBase(final Context context, final GestureListener gestureListener, final Handler handler) {
        // Multi-touch defaults to true only with a non-null context whose target SDK is FROYO (API
        // 8) or later.
        this(context, gestureListener, handler, context != null &&
                (context.getApplicationInfo().targetSdkVersion >= Build.VERSION_CODES.FROYO));
    }

    //</editor-fold>

    //<editor-fold desc="Handler">
    private class GestureHandler extends Handler {
        GestureHandler() {
            super();
        }

        GestureHandler(final Handler handler) {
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

                case 3: // single tap confirmed
                    if (doubleTapListener != null) {
                        // Confirmation is skipped while the pointer is still down, so a press held
                        // past the double-tap timeout never reports a confirmed single tap.
                        if (!isStillDown) {
                            doubleTapListener.onSingleTapConfirmed(currentDownEvent, pointerCount);
                        }
                    }
                    break;

                default:
                    // Only what codes 1, 2 and 3 may be posted to this handler; any other code
                    // throws on the looper thread.
                    throw new RuntimeException("Unknown message " + msg);
            }
        }
    }
    //</editor-fold>

    //<editor-fold desc="Initialization methods, accessors, mutators">
    private void initialize(final Context context, final boolean isMultiTouchEnabled) {

        // This runs after the handler is created, so a null listener still fails construction with
        // a NullPointerException.
        if (gestureListener == null) {
            throw new NullPointerException("OnGestureListener must not be null");
        }
        int touchSlop;
        int doubleTapSlop;
        isLongPressEnabled = true;
        this.isMultiTouchEnabled = isMultiTouchEnabled;
        // With a null context both slops stay 0 and the fling velocity limits stay 0. Any
        // whole-pixel move then leaves the tap region, isDoubleTap can never pass its strict
        // less-than test, and any nonzero velocity inside 200 ms counts as a fling.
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
        // Slops are squared so they can be compared with squared distances without a square root.
        // For example, a slop of 8 gives 64.
        this.touchSlopSquare = touchSlop * touchSlop;
        this.doubleTapSlopSquare = doubleTapSlop * doubleTapSlop;
    }

    /**
     * Sets the listener for {@link DoubleTapListener} notifications.
     *
     * @param onDoubleTapListener the listener for {@link DoubleTapListener} notifications
     */
    public void setDoubleTapListener(final DoubleTapListener onDoubleTapListener) {
        this.doubleTapListener = onDoubleTapListener;
    }

    /**
     * Set whether longpress is enabled, if this is enabled when a user
     * presses and holds down you get a longpress event. By default
     * longpress is enabled.
     *
     * @param isLongPressEnabled whether longpress should be enabled.
     */
    public void setLongPressEnabled(final boolean isLongPressEnabled) {
        this.isLongPressEnabled = isLongPressEnabled;
        // Disabling also drops a long press that is already scheduled. Pending show-press and tap
        // messages are left in place.
        if (!isLongPressEnabled && handler != null) {
            handler.removeMessages(2);
        }
    }

    public void setActive(final boolean active) {
        this.active = active;
        if (!active) {
            handler.removeMessages(1);
            handler.removeMessages(2);
            handler.removeMessages(3);
        }
    }
    //</editor-fold>

    //<editor-fold desc="Public methods">

    /**
     * Analyzes the given motion event and notifies the listeners.
     *
     * @param ev the current motion event
     *
     * @return {@code true} if the {@link GestureListener} consumed the event, else {@code false}
     */
    public boolean onTouchEvent(final MotionEvent ev) {
        boolean handled = false;
        final int action = ev.getAction();
        final float y = ev.getY();
        final float x = ev.getX();
        try {
            // Created lazily because UP and cancel() recycle the tracker and set it to null; the
            // next event of any kind gets a fresh one.
            if (velocityTracker == null) {
                velocityTracker = VelocityTracker.obtain();
            }
            velocityTracker.addMovement(ev);
            // Masking removes the pointer index bits, so POINTER_DOWN and POINTER_UP match
            // whichever pointer caused them.
            final int actionMasked = action & MotionEvent.ACTION_MASK;
            if (!active && actionMasked != MotionEvent.ACTION_DOWN && gestureListener instanceof TouchListener) {
                if (actionMasked == MotionEvent.ACTION_MOVE) {
                    handled = gestureListener.onScroll(currentDownEvent, ev, lastMotionX - x, lastMotionY - y);
                    lastMotionX = x;
                    lastMotionY = y;
                    return handled;
                }
                if (actionMasked == MotionEvent.ACTION_UP || actionMasked == MotionEvent.ACTION_CANCEL) {
                    cancel();
                }
                return ((TouchListener) gestureListener).dispatchTouchAction(ev, actionMasked);
            }
            switch (actionMasked) {
                case MotionEvent.ACTION_MOVE:
                    // Distance is measured from the DOWN that started the gesture, truncated to
                    // whole pixels and squared. For example, dx 3 and dy 4 give 25.
                    final int deltaX = (int) (x - currentDownEvent.getX());
                    final int deltaY = (int) (y - currentDownEvent.getY());
                    final int distance = (deltaX * deltaX) + (deltaY * deltaY);
                    // Leaving the slop cancels show press, long press and the single-tap
                    // confirmation. It also clears firstTapTime, so a following second pointer is
                    // not taken as a double tap.
                    if (distance > touchSlopSquare) {
                        inTapRegion = false;
                        handler.removeMessages(3);
                        handler.removeMessages(1);
                        handler.removeMessages(2);
                        firstTapTime = 0;
                    } else if (isLongPressed) {
                        break;
                    } else if (ev.getPointerCount() > 1) {
                        break;
                    }

                    final float scrollDistanceX = lastMotionX - x;
                    final float scrollDistanceY = lastMotionY - y;
                    if (isDoubleTapInProgress) {
                        // While a double tap is in progress, every move goes to onDoubleTapEvent
                        // and none is reported as a scroll.
                        handled |= doubleTapListener.onDoubleTapEvent(ev);
                    } else if (inTapRegion) {
                        if (distance > touchSlopSquare) {
                            handled = gestureListener.onScroll(currentDownEvent, ev, scrollDistanceX, scrollDistanceY);
                            lastMotionX = x;
                            lastMotionY = y;
                            isScrolling = true;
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
                        isScrolling = true;
                    }
                    break;


                case MotionEvent.ACTION_DOWN:
                    // This count is passed to onSingleTapUp, onFling and onSingleTapConfirmed.
                    // POINTER_UP updates it later.
                    pointerCount = ev.getPointerCount();
                    isScrolling = false;
                    hasPendingLongPress = false;
                    if (doubleTapListener != null) {
                        // A pending message 3 means the previous tap is still inside its
                        // double-tap window. Removing it stops that tap from also being confirmed
                        // as a single tap.
                        final boolean hadTapMessage = handler.hasMessages(3);
                        if (hadTapMessage) {
                            handler.removeMessages(3);
                        }
                        if ((currentDownEvent != null) && (previousUpEvent != null) &&
                                hadTapMessage && isDoubleTap(currentDownEvent, previousUpEvent, ev)) {
                            isDoubleTapInProgress = true;
                            // currentDownEvent still holds the first tap's down here because it is
                            // replaced only further below, so onDoubleTap receives the first down.
                            handled |= doubleTapListener.onDoubleTap(currentDownEvent);
                            handled |= doubleTapListener.onDoubleTapEvent(ev);
                        } else {
                            isDoubleTapInProgress = false;
                            // With no double tap, a confirmation is scheduled doubleTapTimeout
                            // from now. A second DOWN before it fires removes it again.
                            handler.sendEmptyMessageDelayed(3, doubleTapTimeout);
                        }
                    }
                    lastMotionX = x;
                    lastMotionY = y;
                    // currentDownEvent is a private copy that is recycled when replaced. A
                    // listener that keeps an event past its callback must make its own copy.
                    if (currentDownEvent != null) {
                        currentDownEvent.recycle();
                    }
                    currentDownEvent = MotionEvent.obtain(ev);
                    inTapRegion = true;
                    isDoubleTapCandidate = true;
                    isStillDown = true;
                    isLongPressed = false;
                    if (isLongPressEnabled) {
                        handler.removeMessages(2);
                        if (!isDoubleTapInProgress) {
                            // The long press fires at down time + tapTimeout + longPressTimeout.
                            // For example, 100 + 500 puts it 600 ms after the down. It is not
                            // scheduled for the second tap of a double tap.
                            handler.sendEmptyMessageAtTime(2, currentDownEvent.getDownTime() + tapTimeout + longPressTimeout);
                        }
                    }
                    // Show press is scheduled whether or not long press is enabled.
                    handler.sendEmptyMessageAtTime(1, currentDownEvent.getDownTime() + tapTimeout);
                    handled |= gestureListener.onDown(ev);
                    break;


                case MotionEvent.ACTION_UP:
                    // This is cleared first so a single-tap confirmation that fires after this UP
                    // is delivered.
                    isStillDown = false;
                    final MotionEvent currentUpEvent = MotionEvent.obtain(ev);
                    // The UP is reported as one of these, in this priority order: double-tap
                    // event, end of long press (which drops the pending confirmation), single tap,
                    // then fling or end of scroll.
                    if (isDoubleTapInProgress) {
                        handled |= doubleTapListener.onDoubleTapEvent(ev);
                    } else if (isLongPressed) {
                        handler.removeMessages(3);
                        isLongPressed = false;
                    } else if (inTapRegion) {
                        handled = gestureListener.onSingleTapUp(ev, pointerCount);
                    } else {
                        final VelocityTracker velocityTracker = this.velocityTracker;
                        // 1000 gives pixels per second, capped at maximumFlingVelocity.
                        velocityTracker.computeCurrentVelocity(1000, maximumFlingVelocity);
                        final float velocityY = velocityTracker.getYVelocity();
                        final float velocityX = velocityTracker.getXVelocity();
                        final long duration = ev.getEventTime() - currentDownEvent.getDownTime();
                        // A fling needs either axis above the minimum velocity and less than 200
                        // ms since the down. A slower release after a scroll reports onUp. A
                        // release with neither reports nothing.
                        if (((Math.abs(velocityY) > minimumFlingVelocity) || (Math.abs(velocityX) > minimumFlingVelocity)) && duration < 200) {
                            handled = gestureListener.onFling(currentDownEvent, ev, velocityX, velocityY, pointerCount);
                        } else if (isScrolling) {
                            handled = gestureListener.onUp(ev);
                        }
                    }
                    // The UP is kept for the next isDoubleTap check, and the older copy is
                    // recycled.
                    if (previousUpEvent != null) {
                        previousUpEvent.recycle();
                    }
                    previousUpEvent = currentUpEvent;
                    velocityTracker.recycle();
                    velocityTracker = null;
                    isDoubleTapInProgress = false;
                    // Message 3 is left pending, so a single-tap confirmation can still arrive
                    // after the finger lifts.
                    handler.removeMessages(1);
                    handler.removeMessages(2);
                    break;


                case MotionEvent.ACTION_CANCEL:
                    cancel();
                    break;

                case MotionEvent.ACTION_POINTER_DOWN:
                    // A second pointer ends the single-pointer gesture: all pending messages, the
                    // velocity tracker and double-tap state are dropped.
                    cancel();
                    // A second pointer going down soon after the last pointer-up counts as a double tap.
                    if (firstTapTime != 0 && lastPointerUpTime != 0 && isWithinDoubleTapTimeout(lastPointerUpTime, System.currentTimeMillis())) {
                        doubleTapHandled = true;
                        if (doubleTapListener != null) {
                            // This returns the listener's result directly and skips the
                            // firstTapTime update, which keeps its previous value.
                            return doubleTapListener.onDoubleTap(ev);
                        }
                    }
                    // firstTapTime and lastPointerUpTime use wall-clock milliseconds, not the
                    // uptime base of MotionEvent times, so they must only be compared with each
                    // other.
                    firstTapTime = System.currentTimeMillis();
                    break;


                case MotionEvent.ACTION_POINTER_UP:
                    // On POINTER_UP, getPointerCount still includes the pointer that is lifting.
                    pointerCount = ev.getPointerCount();
                    // The lift that ends a two-pointer double tap is consumed here; only its time
                    // is recorded.
                    if (doubleTapHandled) {
                        doubleTapHandled = false;
                        lastPointerUpTime = System.currentTimeMillis();
                        handled = true;
                        break;
                    } else {
                        lastPointerUpTime = System.currentTimeMillis();
                    }

                    // When one of two pointers lifts, the scroll origin moves to the remaining
                    // pointer and velocity tracking restarts, so the lift does not appear as a
                    // jump or a fling. If index 0 lifts, index 1 is the one that stays.
                    if (isMultiTouchEnabled && ev.getPointerCount() == 2) {
                        final int pointerIndex = (action & MotionEvent.ACTION_POINTER_INDEX_MASK) >> MotionEvent.ACTION_POINTER_INDEX_SHIFT;
                        final int newPointerIndex = (pointerIndex == 0) ? 1 : 0;
                        lastMotionX = ev.getX(newPointerIndex);
                        lastMotionY = ev.getY(newPointerIndex);
                        velocityTracker.recycle();
                        velocityTracker = VelocityTracker.obtain();
                    }
                    break;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            return false;
        }
        return handled;
    }
    //</editor-fold>

    //<editor-fold desc="Support methods">

    private void cancel() {
        // Drops every pending message and releases the tracker. currentDownEvent and
        // previousUpEvent are kept.
        handler.removeMessages(1);
        handler.removeMessages(2);
        handler.removeMessages(3);
        velocityTracker.recycle();
        velocityTracker = null;
        isDoubleTapInProgress = false;
        isStillDown = false;
        if (isLongPressed) {
            isLongPressed = false;
        }
    }

    /**
     * A double tap needs the first tap to still be a candidate, at most doubleTapTimeout between
     * the first up and the second down, and downs closer than the double-tap slop. The test is
     * strict: with slop 100 (square 10000), downs 60 and 80 pixels apart give exactly 10000 and
     * fail.
     */
    private boolean isDoubleTap(final MotionEvent firstDown, final MotionEvent firstUp, final MotionEvent secondDown) {
        if (!isDoubleTapCandidate) {
            return false;
        } else if (secondDown.getEventTime() - firstUp.getEventTime() > doubleTapTimeout) {
            return false;
        }
        final int deltaX = (int) firstDown.getX() - (int) secondDown.getX();
        final int deltaY = (int) firstDown.getY() - (int) secondDown.getY();
        return (deltaX * deltaX + deltaY * deltaY < doubleTapSlopSquare);
    }

    private boolean isWithinDoubleTapTimeout(final long firstTapTime, final long secondTapTime) {
        // The bound is inclusive: a gap equal to doubleTapTimeout still counts.
        return (secondTapTime - firstTapTime) <= doubleTapTimeout;
    }

    private void dispatchLongPress() {
        // Removing message 3 keeps a held press from also being confirmed as a single tap.
        // isLongPressed then makes MOVEs inside the slop and the following UP be ignored.
        handler.removeMessages(3);
        isLongPressed = true;
        gestureListener.onLongPress(currentDownEvent);
    }

    //</editor-fold>

    //<editor-fold desc="Interfaces">

    /**
     * The listener that is used to notify when gestures occur.
     * If you want to listen for all the different gestures then implement
     * this interface. If you only want to listen for a subset it might
     * be easier to extend {@link TouchListener}.
     * <p/>
     * <p>gestureListener notifies you when the various different gestures occur.
     * <p>
     * The callbacks returning a boolean report whether the gesture was handled.
     */
    public interface GestureListener {

        /**
         * Notified when a tap occurs with the down {@link MotionEvent}
         * that triggered it. This will be triggered immediately for
         * every down event. All other events should be preceded by this.
         *
         * @param e The down motion event.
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
         * The user has performed a down {@link MotionEvent} and not performed
         * a move or up yet. This event is commonly used to provide visual
         * feedback to the user to let them know that their action has been
         * recognized i.e. highlight an element.
         *
         * @param e The down motion event
         */
        void onShowPress(MotionEvent e);

        /**
         * Notified when a tap occurs with the up {@link MotionEvent}
         * that triggered it.
         *
         * @param e The up motion event that completed the first tap
         *
         * @return {@code true} if the event was handled, else {@code false}
         */
        boolean onSingleTapUp(MotionEvent e, int pointerCount);

        /**
         * Notified when a scroll occurs with the initial on down {@link MotionEvent} and the
         * current move {@link MotionEvent}. The distance in x and y is also supplied for
         * convenience.
         *
         * @param e1        The first down motion event that started the scrolling.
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
         * Notified when a long press occurs with the initial on down {@link MotionEvent}
         * that trigged it.
         *
         * @param e The initial on down motion event that started the longpress.
         */
        void onLongPress(MotionEvent e);

        /**
         * Notified of fling (Swipe) occurs with the initial down {@link MotionEvent}, the current move
         * {@link MotionEvent}, the velocity in the X and Y axis direction and number of pointers on screen
         *
         * @param e1        The first down motion event that started the fling.
         * @param e2        The move motion event that triggered the current onFling.
         * @param velocityX The velocity of this fling measured in pixels per second along the x axis.
         * @param velocityY The velocity of this fling measured in pixels per second along the y axis.
         * @param noOfPointerDown    The number of pointers on screen when the fling occurred.
         *
         * @return {@code true} if the event was handled, else {@code false}
         */
        boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY, int noOfPointerDown);
    }

    /**
     * The listener that is used to notify when
     * a double-tap or a confirmed single-tap occur.
     */
    public interface DoubleTapListener {

        /**
         * Notified when a single-tap occurs.
         * <p/>
         * Unlike {@link GestureListener#onSingleTapUp}, this
         * will only be called after the detector is confident that the user's
         * first tap is not followed by a second tap leading to a double-tap
         * gesture.
         *
         * @param e The down motion event of the single-tap.
         *
         * @return {@code true} if the event was handled, else {@code false}
         */
        boolean onSingleTapConfirmed(MotionEvent e, int noOfPointers);

        /**
         * Notified when a double-tap occurs.
         *
         * @param e The down motion event of the first tap of the double-tap.
         *
         * @return {@code true} if the event was handled, else {@code false}
         */
        boolean onDoubleTap(MotionEvent e);

        /**
         * Notified when an event within a double-tap gesture occurs, including
         * the down, move, and up events.
         *
         * @param e The motion event that occurred during the double-tap gesture.
         *
         * @return {@code true} if the event was handled, else {@code false}
         */
        boolean onDoubleTapEvent(MotionEvent e);
    }
    //</editor-fold>

    //<editor-fold desc="catch-all">
    public static class TouchListener implements TouchBase.DoubleTapListener, TouchBase.GestureListener {

        /**
         * Every callback returns false, so onTouchEvent reports events as unhandled unless a
         * subclass overrides the relevant callback.
         */
        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
                                float distanceY) {
            return false;
        }

        @Override
        public boolean onSingleTapConfirmed(MotionEvent e, int pointerCount) {
            return false;
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
                               float velocityY, int pointerCount) {
            return false;
        }

        @Override
        public boolean onDown(MotionEvent e) {
            return false;
        }

        @Override
        public boolean onSingleTapUp(MotionEvent e, int pointerCount) {
            return false;
        }

        @Override
        public boolean onUp(MotionEvent e) {
            return false;
        }

        @Override
        public boolean onDoubleTap(MotionEvent e) {
            return false;
        }

        @Override
        public void onShowPress(MotionEvent e) {
        }

        @Override
        public boolean onDoubleTapEvent(MotionEvent e) {
            return false;
        }

        @Override
        public void onLongPress(MotionEvent e) {
        }

        /**
         * Receives each event after setActive(false) that is not a move; the lift goes on to
         * onTouchRouted.
         */
        public boolean dispatchTouchAction(MotionEvent e, int action) {
            return action == MotionEvent.ACTION_UP && onTouchRouted(e, action);
        }

        public boolean onTouchRouted(MotionEvent e, int action) {
            return false;
        }
    }
    //</editor-fold>
}
