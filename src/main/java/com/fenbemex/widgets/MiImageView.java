/*
 * An ImageView that either paints a filled circle behind its image, in one color while pressed or
 * focused and another otherwise, or draws a ripple over the image when no idle color is set. It
 * can also overlay a circular indicator showing a percentage. Touch and focus events feed one
 * RippleEffect, and draw asks it whether another frame is needed; that frame is requested with
 * postInvalidate only after the pass ends. The inDraw and inLayout flags are raised around draw,
 * onDraw and onLayout so that invalidate, postInvalidate and requestLayout calls made during those
 * passes are dropped. setChartEnabled(true) must run before setChartValue, which works on the
 * indicator it creates.
 */
package com.fenbemex.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;

import libs.DisplayUtils;
import libs.CircleState;
import libs.RippleEffect;
import libs.StringBuilders;
import libs.ImageRefreshTask;
import libs.ThemeUtils;

public class MiImageView extends ImageView {

    /**
     * Zero. It is the style passed to the superclass constructor, and an idleColor of this value
     * turns the background circle off.
     */
    public final static int NO_MODE = 0;
    public final RippleEffect ripple;
    public final Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Side of the square the indicator is sized to and centered in by onDraw.
     */
    public final int chartSize = DisplayUtils.size10 * 3;
    public boolean inDraw, inLayout;
    /**
     * Fill colors of the background circle: activeColor while pressed or focused, idleColor
     * otherwise.
     */
    public int activeColor, idleColor;
    public CircleState indicator;
    public boolean chartEnabled;

    public MiImageView(Context context) {
        this(context, null);
    }

    public MiImageView(Context context, AttributeSet attrs) {
        this(context, attrs, NO_MODE);
    }

    public MiImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, NO_MODE);

        setFocusable(true);
        setWillNotDraw(false);

        fillPaint.setStyle(Paint.Style.FILL);

        // The ripple redraws this view through the refresh task and takes its color from the
        // theme, with black as the fallback.
        ripple = new RippleEffect(new ImageRefreshTask(this, (byte) 0), ThemeUtils.getColor("HIGHLIGHT_BAR_MAIN_BUTTONS", "#000000"), 0);

    }

    public final void setChartEnabled(boolean enabled) {
        chartEnabled = enabled;
        if (enabled) {
            // A new CircleState is built on every enable, so any earlier sweep and label are
            // dropped.
            indicator = new CircleState(false);
            indicator.setColors(NO_MODE, Color.WHITE, Color.WHITE);
            indicator.progressPaint.setStrokeWidth(DisplayUtils.size2);
            indicator.trackPaint.setStrokeWidth(DisplayUtils.size2);
            // The radius is chartSize / 2.4; if chartSize were 30 px, the radius would be 12.5 px.
            indicator.setSize(chartSize / 2.4f, chartSize, chartSize);
        }
        // Disabling hides the indicator created by an earlier enable.
        indicator.setShown(enabled);
        invalidate();
    }

    @Override
    public void draw(final Canvas canvas) {
        boolean rescheduleUpdate = false;
        try {
            inDraw = true;
            if (idleColor != NO_MODE) {
                final boolean active = isPressed() || isFocused();
                fillPaint.setColor(active ? activeColor : idleColor);
                final float radius = Math.min(getWidth(), getHeight()) / 2f;
                // Draw the background
                canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, radius, fillPaint);
                // Draw on top
                super.draw(canvas);
            } else {
                super.draw(canvas);

                if (ripple != null) {
                    // The ripple reports whether its animation continues. The request waits until
                    // inDraw is cleared, because postInvalidate is ignored while it is set.
                    rescheduleUpdate = ripple.draw(canvas, getWidth(), getHeight());
                }
            }
        } finally {
            inDraw = false;
        }

        if (rescheduleUpdate) {
            postInvalidate();
        }
    }

    @Override
    public final void invalidate() {
        // Invalidations raised while a draw pass is running are ignored, so a pass cannot schedule
        // itself; animations request their next frame after the flag is cleared.
        if (!inDraw) {
            super.invalidate();
        }
    }

    @Override
    public final void onDraw(Canvas canvas) {
        boolean rescheduleUpdate = false;
        try {
            inDraw = true;
            super.onDraw(canvas);
            if (chartEnabled) {
                canvas.save();
                // The indicator is centered using the height on both axes. With a height of 60 and
                // a chartSize of 30, s is 15 and the canvas shifts by (15, 15).
                final float s = (getHeight() - chartSize) / 2;
                canvas.translate(s, s);
                rescheduleUpdate = indicator.draw(canvas);
                canvas.restore();
            }
        } catch (Throwable th) {
            // Any throwable during drawing is swallowed; finally still clears inDraw, and no
            // further frame is requested.
            return;
        } finally {
            inDraw = false;
        }

        if (rescheduleUpdate) {
            postInvalidate();
        }
    }

    @Override
    public final void onFocusChanged(boolean gainFocus, int direction, Rect previouslyFocusedRect) {
        super.onFocusChanged(gainFocus, direction, previouslyFocusedRect);

        if (gainFocus && ripple != null) {
            // A synthetic down event at the center starts the ripple when focus arrives without a
            // touch.
            final MotionEvent down = MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, getWidth() / 2, getHeight() / 2, 0);
            ripple.onTouch(down);
            down.recycle();
        }
    }

    @Override
    public final void onLayout(boolean changed, int l, int t, int r, int b) {
        inLayout = true;
        super.onLayout(changed, l, t, r, b);
        inLayout = false;
    }

    @Override
    public final boolean onTouchEvent(MotionEvent event) {
        if (ripple != null) {
            ripple.onTouch(event);
        }
        postInvalidate();

        return super.onTouchEvent(event);
    }

    @Override
    public final void postInvalidate() {
        if (!inDraw) {
            super.postInvalidate();
        }
    }

    @Override
    public final void requestLayout() {
        if (!inLayout) {
            super.requestLayout();
        }
    }

    public void setChartValue(int value) {
        final CircleState indicator = this.indicator;
        // Percent to degrees: 50 gives 180, and 33 gives 118.8, which rounds to 119.
        final float sweep = Math.round(value * 360.0F / 100.0F);
        // Leaves spinning mode and resets the sweep before the new value is applied.
        if (indicator.spinning) {
            indicator.sweepAngle = 0.0F;
            indicator.spinning = false;
        }
        indicator.sweepAngle = sweep;
        final String label = indicator.text = StringBuilders.concat(value, "");
        final Paint textPaint = indicator.textPaint;
        textPaint.setTextSize(CircleState.textSize);
        // The text size is set before measuring, so the cached width matches the size the label is
        // drawn at.
        indicator.textWidth = textPaint.measureText(label);
        invalidate();
    }

    public void setRippleColor(final int color) {
        if (ripple != null) {
            ripple.paint.setColor(color);
        }
    }

    public void setTagDescription(String tag) {
        setTag(tag);
        setContentDescription(tag);
    }
}
