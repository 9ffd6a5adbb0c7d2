/*
 * Runs a fling as a Runnable posted again on each animation frame. fling2 starts the engine at the
 * origin and posts the runnable. run then reads the engine's position, scrolls the view's layout
 * manager by the change since the previous frame, feeds any unconsumed distance to the edge glows,
 * and posts itself again while the fling continues. The engine is a Scroller when the codec's mode
 * is 9 and an OverScroller for any other mode. stop removes pending callbacks and halts the
 * engine.
 */
package libs;

import android.view.View;
import android.view.animation.Interpolator;
import android.widget.OverScroller;
import android.widget.Scroller;

/**
 * Drives a fling of a {@link ParentView}, scrolling it by the offsets of a
 * {@link Scroller} or {@link OverScroller} on each animation frame.
 */
public final class ViewFlinger implements Runnable {

    public final ParentView recyclerView;

    /**
     * Engine X position read on the previous frame, so x minus lastX is the distance for this
     * frame; fling2 resets it to 0 because every fling starts at the origin.
     */
    public int lastX;

    public int lastY;

    /**
     * Holds the engine object and the codec whose mode tells run, fling2 and stop how to treat the
     * engine.
     */
    public ButtonBarArgs scroller;

    /**
     * Set when postOnAnimation is called while run is executing; run then posts once at its end.
     */
    public boolean reSchedulePostAnimationCallback;

    public Interpolator interpolator;

    /**
     * True while run is executing, which makes postOnAnimation defer instead of posting at once.
     */
    public boolean eatRunOnAnimationRequest;

    public ViewFlinger(ParentView recyclerView) {
        interpolator = ItemState.DEFAULT_INTERPOLATOR;
        this.reSchedulePostAnimationCallback = false;
        this.eatRunOnAnimationRequest = false;
        this.recyclerView = recyclerView;
        this.scroller = new ButtonBarArgs(
                recyclerView.getContext(), (Interpolator) interpolator);
    }

    @Override
    public final void run() {
        // Without a layout manager the fling is stopped, and run returns before touching the
        // flags, so no new frame is posted.
        if (recyclerView.layoutManager == null) {
            stop();
            return; // no layout, cannot scroll.
        }
        // Clears any earlier reschedule request and marks run as in progress, so posts requested
        // by callbacks during this frame collapse into one post at the end.
        this.reSchedulePostAnimationCallback = false;
        this.eatRunOnAnimationRequest = true;

        recyclerView.consumePendingUpdates();

        // Keep local references in case the scroller is replaced while scrolling
        final ButtonBarArgs scrollerArgs = scroller;
        // The codec's mode is checked before each engine call below: 9 casts the engine to
        // Scroller, and any other value casts it to OverScroller.
        final DualModeCodec scroller = scrollerArgs.codec;
        boolean computeScrollOffset;
        switch (scroller.mode) {
            case 9:
                computeScrollOffset = ((Scroller) scrollerArgs.engine).computeScrollOffset();
                break;
            default:
                computeScrollOffset = ((OverScroller) scrollerArgs.engine).computeScrollOffset();
                break;
        }
        // Once computeScrollOffset returns false, the frame only clears the flags and posts any
        // deferred request.
        if (computeScrollOffset) {
            final ParentView rv = recyclerView;
            final int x;
            switch (scroller.mode) {
                case 9:
                    x = ((Scroller) scrollerArgs.engine).getCurrX();
                    break;
                default:
                    x = ((OverScroller) scrollerArgs.engine).getCurrX();
                    break;
            }
            final int y;
            switch (scroller.mode) {
                case 9:
                    y = ((Scroller) scrollerArgs.engine).getCurrY();
                    break;
                default:
                    y = ((OverScroller) scrollerArgs.engine).getCurrY();
                    break;
            }
            // Example: if lastX was 100 and the engine now reports 130, dx is 30, and lastX
            // becomes 130 for the next frame.
            int dx = x - lastX;
            int dy = y - lastY;
            int hresult = 0;
            int vresult = 0;
            lastX = x;
            lastY = y;
            int overscrollX = 0, overscrollY = 0;

            // Scrolling happens only when an adapter is set; otherwise the consumed and overscroll
            // amounts all stay 0.
            if (rv.adapter != null) {
                rv.ensureLayoutStarted();
                rv.scrollCounter++;
                IntentHelper.beginTrace("RV Scroll");
                if (dx != 0) {
                    hresult = rv.layoutManager.scrollHorizontallyBy(dx,
                            rv.itemAnimator, rv.state);
                    // The part of dx the layout manager did not consume: dx 30 with 20 consumed
                    // leaves an overscroll of 10.
                    overscrollX = dx - hresult;
                }
                if (dy != 0) {
                    vresult = rv.layoutManager.scrollVerticallyBy(dy,
                            rv.itemAnimator, rv.state);
                    overscrollY = dy - vresult;
                }
                IntentHelper.endTrace();
                rv.dispatchLayoutStep();
                rv.processAdapterUpdates();
                rv.resumeRequestLayout(false);
            }
            if (!rv.pendingUpdates.isEmpty()) {
                rv.invalidate();
            }
            if (rv.getOScrollMode() != View.OVER_SCROLL_NEVER) {
                rv.dispatchOnScrolled(dx, dy);
            }

            if (overscrollX != 0 || overscrollY != 0) {
                // Each axis gets the fling offset, signed like its overscroll. It gets 0 when its
                // overscroll is zero or equals that axis's current engine position.
                final int offset = (int) scroller.getFlingOffset(scrollerArgs.engine);
                final int xVel = overscrollX != x ? (overscrollX < 0 ? -offset :
                        overscrollX > 0 ? offset : 0) : 0;
                final int yVel = overscrollY != y ? (overscrollY < 0 ? -offset :
                        overscrollY > 0 ? offset : 0) : 0;

                // Glows are absorbed only when over-scroll mode is not NEVER. Each glow is created
                // on demand and may still be null afterwards.
                if (rv.getOScrollMode() != View.OVER_SCROLL_NEVER) {
                    if (xVel < 0) {
                        rv.ensureLeftGlow();
                        if (rv.leftGlow != null) {
                            rv.leftGlow.onAbsorb2(-xVel);
                        }
                    } else if (xVel > 0) {
                        rv.ensureRightGlow();
                        if (rv.rightGlow != null) {
                            rv.rightGlow.onAbsorb2(xVel);
                        }
                    }
                    if (yVel < 0) {
                        rv.ensureTopGlow();
                        if (rv.topGlow != null) {
                            rv.topGlow.onAbsorb2(-yVel);
                        }
                    } else if (yVel > 0) {
                        rv.ensureBottomGlow();
                        if (rv.bottomGlow != null) {
                            rv.bottomGlow.onAbsorb2(yVel);
                        }
                    }

                    if (xVel != 0 || yVel != 0) {
                        AccessibilityUtils.postInvalidateOnAnimation(rv);
                    }
                }

                // Stop the fling once neither axis has anything left to scroll
                boolean doneX = xVel != 0 || overscrollX == x;
                // An axis counts as done if it has a glow velocity or its overscroll equals its
                // position; otherwise it is done only when the engine's final position on that
                // axis is 0.
                if (!doneX) {
                    int finalX;
                    switch (scroller.mode) {
                        case 9:
                            finalX = ((Scroller) scrollerArgs.engine).getFinalX();
                            break;
                        default:
                            finalX = ((OverScroller) scrollerArgs.engine).getFinalX();
                            break;
                    }
                    doneX = finalX == 0;
                }
                if (doneX) {
                    boolean doneY = yVel != 0 || overscrollY == y;
                    if (!doneY) {
                        int finalY;
                        switch (scroller.mode) {
                            case 9:
                                finalY = ((Scroller) scrollerArgs.engine).getFinalY();
                                break;
                            default:
                                finalY = ((OverScroller) scrollerArgs.engine).getFinalY();
                                break;
                        }
                        doneY = finalY == 0;
                    }
                    // The engine is stopped only when both axes count as done.
                    if (doneY) {
                        scroller.stopScroll(scrollerArgs.engine);
                    }
                }
            }

            if (hresult != 0 || vresult != 0) {
                rv.dispatchScrollConsumed(hresult, vresult);
            }

            if (!ItemState.isAnimating(recyclerView)) {
                rv.invalidate();
            }

            // A frame counts as fully consumed when nothing moved, or when the layout manager took
            // all of dx or dy on an axis it can scroll, for example dy 30 with vresult 30.
            boolean fullyConsumedVertical = dy != 0 && rv.layoutManager.canScrollVertically()
                    && vresult == dy;
            boolean fullyConsumedHorizontal = dx != 0 && rv.layoutManager.canScrollHorizontally()
                    && hresult == dx;
            boolean fullyConsumedAny = (dx == 0 && dy == 0) || fullyConsumedHorizontal
                    || fullyConsumedVertical;

            boolean finished;
            switch (scroller.mode) {
                case 9:
                    finished = ((Scroller) scrollerArgs.engine).isFinished();
                    break;
                default:
                    finished = ((OverScroller) scrollerArgs.engine).isFinished();
                    break;
            }
            if (!finished && fullyConsumedAny) {
                // Keep going while the fling is still running
                postOnAnimation();
            } else {
                // State 0 is set when the engine has finished or when neither axis was fully
                // consumed.
                recyclerView.setScrollState(0);
            }
        }

        // call this after the frame is complete not to have inconsistent callbacks etc.
        this.eatRunOnAnimationRequest = false;
        // A post requested during this frame is issued here, only once.
        if (this.reSchedulePostAnimationCallback) {
            postOnAnimation();
        }
    }

    public final void fling2(int velocityX, int velocityY) {
        // State 2 marks the view as flinging, and run sets it back to 0 when the fling ends.
        recyclerView.setScrollState(2);
        // The engine flings from (0,0) with unbounded limits, so both last positions restart at 0
        // and the first frame's delta equals the engine's position.
        lastX = lastY = 0;
        ButtonBarArgs s = scroller;
        switch (s.codec.mode) {
            default:
                ((OverScroller) s.engine).fling(
                        0,
                        0,
                        velocityX,
                        velocityY,
                        Integer.MIN_VALUE,
                        Integer.MAX_VALUE,
                        Integer.MIN_VALUE,
                        Integer.MAX_VALUE);
                break;
            case 9:
                ((Scroller)s.engine).fling(
                        0,
                        0,
                        velocityX,
                        velocityY,
                        Integer.MIN_VALUE,
                        Integer.MAX_VALUE,
                        Integer.MIN_VALUE,
                        Integer.MAX_VALUE);
                break;
        }

        postOnAnimation();
    }
    /**
     * During run this only sets the reschedule flag. Otherwise any queued copy of this runnable is
     * removed first, so at most one is pending.
     */
    public final void postOnAnimation() {
        if (this.eatRunOnAnimationRequest) {
            this.reSchedulePostAnimationCallback = true;
        } else {
            final ParentView rv = recyclerView;
            rv.removeCallbacks(this);
            AccessibilityUtils.postOnAnimation(rv, this);
        }
    }

    /**
     * Pending frames are removed before the engine is halted, so no queued run follows the stop.
     */
    public final void stop() {
        recyclerView.removeCallbacks(this);
        final ButtonBarArgs args = scroller;
        args.codec.stopScroll(args.engine);
    }
}
