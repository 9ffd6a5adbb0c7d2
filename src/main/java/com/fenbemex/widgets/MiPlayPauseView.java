/*
 * A circular play/pause button. onDraw fills a circle in a pressed-or-focused or idle color, draws
 * a morphing BackArrowDrawable over it, and, while playing, draws a CircleState indicator on top,
 * invalidating for as long as the indicator asks for more frames. onSizeChanged stores the size
 * used for the circle, bounds the drawable, resizes the indicator and applies an outline where
 * supported. animatePlayPause drives the drawable's morph through an AnimatorFactory.
 */
package com.fenbemex.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.animation.DecelerateInterpolator;
import android.widget.FrameLayout;

import libs.AnimatorFactory;
import libs.BackArrowDrawable;
import libs.DeviceInfo;
import libs.CircleState;
import libs.LocaleHelper;
import libs.OutlineClipProvider;
import libs.OutlineHelper;
import com.fenbemex.beta.R;
import libs.ThemeUtils;

public class MiPlayPauseView extends FrameLayout {

    public final BackArrowDrawable playPauseDrawable;
    public final Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Set only in onSizeChanged; onDraw uses these values for the circle.
     */
    public int viewHeight;
    public int viewWidth;
    public int activeColor, idleColor;
    public boolean playing;
    public final CircleState indicator;

    public MiPlayPauseView(Context context, AttributeSet attrs) {
        super(context, attrs);

        setWillNotDraw(false);

        playPauseDrawable = new BackArrowDrawable();
        playPauseDrawable.setCallback(this);

        fillPaint.setStyle(Paint.Style.FILL);

        int color = ThemeUtils.getColor("TINT_PROGRESS_TRACK", "#53bed7");
        // Both colors start as the same theme color, so pressing or focusing changes the fill only
        // after the fields are reassigned.
        idleColor = color;
        activeColor = color;

        color = ThemeUtils.getColor("TINT_PROGRESS_BAR", "#000000");
        playPauseDrawable.paint.setColor(color);
        invalidate();

        indicator = new CircleState(false);
        final int widthD = getWidth();
        final int heightD = getHeight();

        // Before layout, the view's width and height are zero; onSizeChanged sets the real size.
        indicator.setSize(Math.min(getWidth(), getHeight()) / 2f, widthD, heightD);

    }

    public final void animatePlayPause(final boolean play, final boolean noAnim) {
        // mirrored holds the opposite of the last request. After animatePlayPause(true), mirrored
        // is false, so a second call with true returns here while a call with false proceeds.
        if (playPauseDrawable.mirrored != null && playPauseDrawable.mirrored.booleanValue() != play) {
            return;
        }

        setContentDescription(LocaleHelper.getString(play ? R.string.play : R.string.pause));

        playPauseDrawable.mirrored = !play;
        final AnimatorFactory animator = new AnimatorFactory(playPauseDrawable, BackArrowDrawable.ARROW_INTERPOLATOR_SEED);
        // Play animates the drawable from 0 to 1 and pause from 1 to 0; noAnim jumps straight to
        // the end with a duration of 0.
        animator.setValues(new float[]{play ? 0.0f : 1.0f, play ? 1.0f : 0.0f});
        animator.initValues();
        animator.interpolator = new DecelerateInterpolator();

        animator.setDuration(noAnim ? 0 : 200);
        animator.start();
    }

    public final void setPlaying(boolean isPlaying) {
        this.playing = isPlaying;
        indicator.setShown(isPlaying);
        invalidate();
    }

    @Override
    public final void onDraw(final Canvas canvas) {
        super.onDraw(canvas);

        final boolean active = isPressed() || isFocused();

        fillPaint.setColor(active ? activeColor : idleColor);
        final float radius = (Math.min(viewWidth, viewHeight) / 2f);
        // Draw the background
        canvas.drawCircle(viewWidth / 2f, viewHeight / 2f, radius, fillPaint);
        // Draw the play/pause drawable
        playPauseDrawable.draw(canvas);
        if (playing) {
            // Draw the loading indicator on top
            if (indicator.draw(canvas)) {
                invalidate();
            }
        }
    }

    @Override
    public final void onSizeChanged(final int w, final int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        playPauseDrawable.setBounds(0, 0, w, h);
        viewWidth = w;
        viewHeight = h;
        if (DeviceInfo.supportsOutline()) {
            if (DeviceInfo.supportsOutline()) {
                setOutlineProvider(new OutlineClipProvider());
            }
            OutlineHelper.applyOutline(this);
        }

        final float radius = ((Math.min(getWidth(), getHeight()) / 2f));

        indicator.setSize(radius, w, h);

    }

    @Override
    public final boolean onTouchEvent(MotionEvent event) {

        postInvalidate();
        return super.onTouchEvent(event);

    }

    public void setTagDescription(String tag) {
        setTag(tag);
        setContentDescription(tag);
    }

    @Override
    public final boolean verifyDrawable(final Drawable who) {
        // Without this check, invalidations from the drawable's callback would not redraw this
        // view.
        return who == playPauseDrawable || super.verifyDrawable(who);
    }

}
