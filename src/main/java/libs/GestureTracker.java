/*
 * Turns a stream of touch events into down, tap, double-tap, scroll and fling callbacks on a
 * gesture listener, and on its double-tap side when the listener implements it. onTouch adds each
 * event to a VelocityTracker and averages the active pointers into a focal point. It then updates
 * shared flags and the saved down and up copies according to the action. Timed steps are posted as
 * TAP_TIMEOUT, LONG_PRESS and TAP messages on a handler built with this tracker, and later events
 * remove them. Events must arrive in order, since each case relies on flags left by earlier ones.
 */
package libs;

import android.content.Context;
import android.os.Handler;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.ViewConfiguration;

public final class GestureTracker implements TouchListener {

    /**
     * Set only when the listener also implements OnDoubleTapListener. While it is null, no TAP
     * message is posted and no double-tap callback runs.
     */
    public GestureDetector.OnDoubleTapListener doubleTapListener;
    public final GestureDetector.OnGestureListener listener;

    /**
     * Pooled copy of the latest ACTION_DOWN, recycled when replaced; it is the first event given
     * to onScroll, onFling and onDoubleTap.
     */
    public MotionEvent currentDownEvent;
    /**
     * Pooled copy of the last ACTION_UP; its time starts the window that the next down checks for
     * a double tap.
     */
    public MotionEvent previousUpEvent;

    /**
     * Obtained on the first event after a reset and recycled to null on up or cancel.
     */
    public VelocityTracker velocityTracker;

    /**
     * True from a down until the focus leaves the touch slop, a second pointer lands or the
     * gesture is cancelled; while it is true, an up counts as a tap rather than a fling check.
     */
    public boolean pendingTap;
    /**
     * Set on each down and cleared once that touch moves beyond slop; the next down can start a
     * double tap only while it is still set.
     */
    public boolean stillInDoubleTap;
    /**
     * Set when a second down lands close and soon enough; later move and up events then go to
     * onDoubleTapEvent.
     */
    public boolean inDoubleTap;
    public boolean shouldShowPress;

    public boolean deferredTap;

    /**
     * lastX and lastY hold the focus at the last reported scroll and are the base of each scroll
     * delta. downX and downY hold the focus at the last down or pointer change and are the origin
     * for the slop test.
     */
    public float lastX;
    public float lastY;
    public float downX;
    public float downY;

    // Fling velocity bounds in pixels per second
    public final int minFlingVelocity;
    /**
     * Velocities are computed per 1000 ms and capped at maxFlingVelocity; an up fires onFling only
     * when either axis is above minFlingVelocity.
     */
    public final int maxFlingVelocity;

    /**
     * The long press fires tapTimeout + longPressTimeout after the down time. A second down is a
     * double tap only within doubleTapTimeout of the previous up.
     */
    public final int longPressTimeout = ViewConfiguration.getLongPressTimeout();
    public final int tapTimeout = ViewConfiguration.getTapTimeout();
    public final int doubleTapTimeout = ViewConfiguration.getDoubleTapTimeout();

    /**
     * Slops are kept squared so checks compare dx*dx + dy*dy and need no square root. With a touch
     * slop of 8, the limit is 64: a move of (5, 5) gives 50 and stays a tap, while (6, 6) gives 72
     * and starts a scroll.
     */
    public final int touchSlopSquare;
    public final int doubleTapSlopSquare;
    /**
     * While set, moves are dropped and the next up only removes TAP and clears the flag. A pointer
     * down or cancel clears it and returns false. Every down clears it.
     */
    public boolean ignoreNextUp;
    /**
     * Always true as built, so every down schedules a LONG_PRESS message.
     */
    public final boolean sendLongPress;

    /**
     * What codes for handler messages; each is removed by the events that make it stale.
     */
    private static final int TAP_TIMEOUT = 1;
    private static final int LONG_PRESS = 2;
    private static final int TAP = 3;

    public final MessageDispatchHandler handler = new MessageDispatchHandler(this);

    /**
     * The double-tap side is picked up first; a null context or listener is then rejected with a
     * message before any configuration is read.
     */
    public GestureTracker(Context context, GestureDetector.OnGestureListener listener) {
        if (listener instanceof GestureDetector.OnDoubleTapListener) {
            this.doubleTapListener = (GestureDetector.OnDoubleTapListener) listener;
        }
        boolean sendLongPress;
        if (context == null) {
            ErrorThrower.throwIllegalArgumentMessage("Context must not be null");
            throw null;
        }
        if (listener == null) {
            ErrorThrower.throwIllegalArgumentMessage("OnGestureListener must not be null");
            throw null;
        }
        this.listener = listener;
        sendLongPress = true;

        // Slops and fling limits come from the context's ViewConfiguration scaled to the display,
        // while the timeouts come from the static defaults.
        ViewConfiguration configuration = ViewConfiguration.get(context);
        int touchSlop = configuration.getScaledTouchSlop();
        int doubleTapSlop = configuration.getScaledDoubleTapSlop();
        this.minFlingVelocity = configuration.getScaledMinimumFlingVelocity();
        this.maxFlingVelocity = configuration.getScaledMaximumFlingVelocity();
        this.touchSlopSquare = touchSlop * touchSlop;
        this.doubleTapSlopSquare = doubleTapSlop * doubleTapSlop;
        this.sendLongPress = sendLongPress;
    }

    @Override
    public final boolean onTouch(MotionEvent motionEvent) {
        int action = motionEvent.getAction();

        VelocityTracker vt = this.velocityTracker;
        if (vt == null) {
            vt = VelocityTracker.obtain();
            this.velocityTracker = vt;
        }
        // Every event is added before any case reads velocities.
        vt.addMovement(motionEvent);

        boolean handled = false;

        // On a pointer-up the lifting pointer is left out, so the focus jumps to the remaining
        // pointers at once. For example, pointers at x 100 and 300 with the second lifting give
        // focusX 100, not 200.
        final boolean pointerUp = (action & 0xFF) == MotionEvent.ACTION_POINTER_UP;
        final int skipIndex = pointerUp ? MotionActions.getActionIndex(motionEvent) : -1;
        MotionActionsImpl actionsImpl = MotionActions.impl;

        // Determine focal point
        float sumX = 0, sumY = 0;
        final int count = motionEvent.getPointerCount();
        for (int i = 0; i < count; i++) {
            if (skipIndex == i) continue;
            sumX += motionEvent.getX(i);
            sumY += motionEvent.getY(i);
        }
        // The divisor matches the pointers summed; a pointer-up comes only with two or more
        // pointers, so it is never zero.
        final int div = pointerUp ? count - 1 : count;

        final float focusX = sumX / div;
        final float focusY = sumY / div;

        GestureDetector.OnDoubleTapListener di = doubleTapListener;

        GestureDetector.OnGestureListener simpleInterface = this.listener;

        Handler handler = this.handler;

        switch (action & 0xFF) {
            // A second finger moves the origin to the new focus and drops any pending tap, long
            // press or double tap, so a multi-touch gesture never ends as a tap.
            case MotionEvent.ACTION_POINTER_DOWN: {
                this.lastX = focusX;
                this.downX = focusX;
                this.lastY = focusY;
                this.downY = focusY;
                handler.removeMessages(TAP_TIMEOUT);
                handler.removeMessages(LONG_PRESS);
                handler.removeMessages(TAP);
                inDoubleTap = false;
                pendingTap = false;
                stillInDoubleTap = false;
                deferredTap = false;
                if (ignoreNextUp) {
                    ignoreNextUp = false;
                    return false;
                }
                break;
            }

            // A down is a second tap only if a TAP message was still waiting, the first touch
            // stayed within slop, and the time since the last up is within doubleTapTimeout.
            // Otherwise a new TAP message opens the window for a following down.
            case MotionEvent.ACTION_DOWN:
                if (di != null) {
                    boolean hadTapMessage = handler.hasMessages(TAP);
                    if (hadTapMessage) handler.removeMessages(TAP);
                    if ((currentDownEvent != null) && (previousUpEvent != null) && hadTapMessage && stillInDoubleTap &&
                            (motionEvent.getEventTime() - previousUpEvent.getEventTime()) <= doubleTapTimeout) {

                        // Distance is measured from the previous down in whole pixels. With a
                        // double-tap slop of 100, the squared limit is 10000, so a second down 60
                        // px right and 70 px lower gives 8500 and counts.
                        int deltaX = (int) currentDownEvent.getX() - (int) motionEvent.getX();
                        int deltaY = (int) currentDownEvent.getY() - (int) motionEvent.getY();
                        if ((deltaX * deltaX + deltaY * deltaY) < doubleTapSlopSquare) {
                            inDoubleTap = true;
                            // onDoubleTap gets the first down and onDoubleTapEvent gets the new
                            // one; their results are or-ed.
                            handled = di.onDoubleTap(currentDownEvent);
                            handled |= di.onDoubleTapEvent(motionEvent);
                        } else {
                            // This is a first tap
                            handler.sendEmptyMessageDelayed(TAP, doubleTapTimeout);
                        }
                    } else {
                        // This is a first tap
                        handler.sendEmptyMessageDelayed(TAP, doubleTapTimeout);
                    }
                }

                // Every down resets the origin, stores a fresh copy and arms the tap state, even
                // when it completed a double tap.
                lastX = focusX;
                downX = focusX;
                lastY = focusY;
                downY = focusY;
                if (currentDownEvent != null) currentDownEvent.recycle();
                currentDownEvent = MotionEvent.obtain(motionEvent);
                pendingTap = true;
                stillInDoubleTap = true;

                shouldShowPress = true;
                ignoreNextUp = false;
                deferredTap = false;

                // The old LONG_PRESS is removed before the new one is posted, so messages never
                // stack. With tap and long-press timeouts of 100 and 400 ms, it is due 500 ms
                // after the down.
                if (sendLongPress) {
                    handler.removeMessages(LONG_PRESS);
                    handler.sendEmptyMessageAtTime(LONG_PRESS, currentDownEvent.getDownTime() + tapTimeout + longPressTimeout);
                }
                handler.sendEmptyMessageAtTime(TAP_TIMEOUT, currentDownEvent.getDownTime() + tapTimeout);
                // onDown runs for every down, and its result is or-ed with any double-tap result.
                handled |= simpleInterface.onDown(motionEvent);
                break;

            // Both origin and last scroll point move to the focus of the remaining pointers, so
            // the jump is not reported as a scroll on the next move.
            case MotionEvent.ACTION_POINTER_UP: {
                lastX = focusX;
                downX = focusX;
                lastY = focusY;
                downY = focusY;

                // Check the dot product of current velocities.
                // If the pointer that left is moving in the opposite direction
                // to the others, we consider it a tumble and don't send a fling.
                velocityTracker.computeCurrentVelocity(1000, maxFlingVelocity);
                // The lifting pointer's velocity is multiplied axis by axis with each remaining
                // pointer's. A negative sum means they move against each other, and the tracker is
                // cleared so a later fling check starts fresh. For example, lifting (500, 0)
                // against remaining (-300, 100) gives -150000.
                int upIndex = MotionActions.getActionIndex(motionEvent);
                int id1 = motionEvent.getPointerId(upIndex);
                VelocityTracker vt1 = this.velocityTracker;
                DualModeCodec velocityReader = VelocityHelper.impl;
                final float x1 = velocityReader.getVelocityX(vt1, id1);
                final float y1 = velocityReader.getVelocityY(vt1, id1);
                for (int i = 0; i < count; i++) {
                    if (i == upIndex) continue;
                    int id2 = motionEvent.getPointerId(i);
                    VelocityTracker vt2 = this.velocityTracker;
                    final float x = velocityReader.getVelocityX(vt2, id2) * x1;
                    final float y = velocityReader.getVelocityY(vt2, id2) * y1;
                    final float dot = x + y;
                    if (dot < 0) {
                        velocityTracker.clear();
                        return handled;
                    }
                }
                break;
            }

            case MotionEvent.ACTION_UP:
                shouldShowPress = false;

                // The up is copied before any listener runs, so the copy stored below holds the
                // event as it arrived.
                final MotionEvent currentUpEvent = MotionEvent.obtain(motionEvent);

                // Exactly one path runs: a double-tap follow-up, an ignored up, a tap, or a fling
                // check.
                if (inDoubleTap) handled |= di.onDoubleTapEvent(motionEvent);
                else if (ignoreNextUp) {
                    handler.removeMessages(TAP);
                    ignoreNextUp = false;
                } else if (pendingTap) {
                    // A tap replaces the result rather than or-ing it. onSingleTapConfirmed fires
                    // here only when deferredTap is set, and its result is not counted.
                    handled = simpleInterface.onSingleTapUp(motionEvent);
                    if (deferredTap && (di != null)) di.onSingleTapConfirmed(motionEvent);
                } else {
                    // This is reached only after the touch left slop or a second pointer landed,
                    // so only a moved touch can fling.
                    VelocityTracker velocityTracker = this.velocityTracker;
                    int pointerId = motionEvent.getPointerId(0);

                    // Compute pointer velocity.
                    velocityTracker.computeCurrentVelocity(1000, maxFlingVelocity);
                    DualModeCodec velocityReader = VelocityHelper.impl;
                    final float velocityY = velocityReader.getVelocityY(velocityTracker, pointerId);
                    final float velocityX = velocityReader.getVelocityX(velocityTracker, pointerId);

                    // Either axis alone is enough. With a minimum of 50, velocities (-30, 800)
                    // fire onFling with the saved down event.
                    if ((Math.abs(velocityY) > minFlingVelocity) || (Math.abs(velocityX) > minFlingVelocity))
                        handled = simpleInterface.onFling(currentDownEvent, motionEvent, velocityX, velocityY);

                }

                if (previousUpEvent != null) previousUpEvent.recycle();

                previousUpEvent = currentUpEvent;// Hold the event we obtained above - listeners may have changed the
                // original.

                if (velocityTracker != null) {
                    // The tracker goes back to the pool after every up, and the next event obtains
                    // a new one.
                    velocityTracker.recycle();
                    velocityTracker = null;
                }
                inDoubleTap = false;
                deferredTap = false;
                // TAP is left in place so the double-tap window stays open after a tap.
                handler.removeMessages(TAP_TIMEOUT);
                handler.removeMessages(LONG_PRESS);
                break;

            // Cancel drops all three messages and every tap flag; the tracker is non-null here
            // because it was obtained at the top.
            case MotionEvent.ACTION_CANCEL:
                handler.removeMessages(TAP_TIMEOUT);
                handler.removeMessages(LONG_PRESS);
                handler.removeMessages(TAP);
                velocityTracker.recycle();
                velocityTracker = null;
                inDoubleTap = false;
                shouldShowPress = false;
                pendingTap = false;
                stillInDoubleTap = false;
                deferredTap = false;
                if (ignoreNextUp) {
                    ignoreNextUp = false;
                    return false;
                }
                break;

            case MotionEvent.ACTION_MOVE:
                if (ignoreNextUp) return false;

                // Deltas are last minus current focus, so moving right gives a negative scrollX.
                final float scrollX = lastX - focusX;
                final float scrollY = lastY - focusY;
                if (inDoubleTap) return di.onDoubleTapEvent(motionEvent);

                else if (pendingTap) {
                    // While a tap is pending, the distance from the down origin is tested against
                    // touch slop. Crossing it sends the first onScroll with the delta since the
                    // last focus and removes every tap and long-press message.
                    int deltaX = (int) (focusX - downX);
                    int deltaY = (int) (focusY - downY);
                    int distance = (deltaX * deltaX) + (deltaY * deltaY);
                    int slopSquare = touchSlopSquare;
                    boolean scrolled = distance > slopSquare;
                    if (scrolled) {
                        handled = simpleInterface.onScroll(currentDownEvent, motionEvent, scrollX, scrollY);
                        lastX = focusX;
                        lastY = focusY;
                        pendingTap = false;
                        handler.removeMessages(TAP);
                        handler.removeMessages(TAP_TIMEOUT);
                        handler.removeMessages(LONG_PRESS);
                    }
                    // Crossing slop also stops this touch from starting a double tap.
                    if (distance > slopSquare) stillInDoubleTap = false;

                    return handled;
                } else if ((Math.abs(scrollX) >= 1) || (Math.abs(scrollY) >= 1)) {
                    handled = simpleInterface.onScroll(currentDownEvent, motionEvent, scrollX, scrollY);
                    lastX = focusX;
                    lastY = focusY;
                }
        }
        return handled;
    }

}
