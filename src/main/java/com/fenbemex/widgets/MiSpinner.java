/*
 * A LinearLayout that draws a touch ripple beneath its children and an optional square indicator
 * drawable on top, at either the start or end edge. setIndicator sets padding so the children
 * leave room for the indicator. draw computes the indicator bounds lazily and caches them;
 * setIndicator and onSizeChanged clear that cache so a new size or side is measured again. Both
 * touch events and gaining focus feed the ripple.
 */
package com.fenbemex.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.LinearLayout;

import com.fenbemex.AppImpl;

import libs.AppLogger;
import libs.DispatchRunnable;
import libs.DisplayUtils;
import libs.LocaleHelper;
import libs.RippleEffect;
import libs.ThemeUtils;

public class MiSpinner extends LinearLayout {

	public final RippleEffect ripple;
	public Drawable indicator;
	/**
	 * Width and height of the square indicator.
	 */
	public final int indicatorSize = DisplayUtils.size10 + DisplayUtils.size4;
	public boolean indicatorAtStart;
	public Rect indicatorBounds;

	public static final int defaultValue = 0;

	public void setRippleColor(int color) {
		ripple.paint.setColor(color);
	}

	public MiSpinner(Context context) {
		this(context, null);
	}

	public MiSpinner(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.setFocusable(true);
		setWillNotDraw(false);
		ripple = new RippleEffect(new DispatchRunnable(this, (byte) 4), ThemeUtils.getColor("HIGHLIGHT_BAR_MAIN_BUTTONS", "#000000"), 230, 100, defaultValue);

	}

	public final void setIndicator(Drawable indicator, boolean isAtStart) {
		// Clearing the cached bounds makes draw recompute them for the new side.
		this.indicatorBounds = null;
		this.indicator = indicator;
		this.indicatorAtStart = isAtStart;

		if (isAtStart) {
			// On the start side, wide padding adds twice size10 to the base size10 inset.
			int left = DisplayUtils.size10 + (!AppImpl.storage.useWidePadding() ? 0 : DisplayUtils.size10 * 2);
			// In right-to-left layouts the start edge is on the right, so the left and right
			// paddings swap.
			if (LocaleHelper.rtl) {
				setPadding(DisplayUtils.size10 * 2, 0, left, 0);
			} else {
				setPadding(left, 0, DisplayUtils.size10 * 2, 0);
			}
		} else {
			setPadding(0, 0, DisplayUtils.size10 * 2, 0);
		}

	}

	@Override
	public final void onSizeChanged(int newWidth, int newHeight, int oldWidth, int oldHeight) {
		super.onSizeChanged(newWidth, newHeight, oldWidth, oldHeight);
		this.indicatorBounds = null;
	}

	@Override
	public final void draw(Canvas canvas) {

		int width = getWidth();
		int height = getHeight();

		// The ripple is drawn before super.draw so it sits behind the content. A true result means
		// it is still animating and requests another frame.
		if (ripple.draw(canvas, width, height)) {
			invalidate();
		}

		try {
			// Exceptions from drawing the children are logged, and the indicator is still drawn.
			super.draw(canvas);
		} catch (Throwable e) {
			AppLogger.errorThrowable("SPINNER", e);
		}

		if (indicator != null && getHeight() > 0) {

			if (indicatorBounds == null) {

				// Centres the indicator vertically; at the start edge it is inset by size10, and
				// at the end edge it sits flush with the right edge.
				int top = (getHeight() - this.indicatorSize) / 2;

				if (indicatorAtStart) {
					if (LocaleHelper.rtl) {
						indicatorBounds = new Rect(getWidth() - this.indicatorSize - DisplayUtils.size10, top, getWidth() - DisplayUtils.size10, top + this.indicatorSize);
					} else {
						indicatorBounds = new Rect(DisplayUtils.size10, top, DisplayUtils.size10 + this.indicatorSize, top + this.indicatorSize);
					}
				} else {
					indicatorBounds = new Rect(getWidth() - this.indicatorSize, top, getWidth(), top + this.indicatorSize);
				}
			}

			indicator.setBounds(indicatorBounds);
			indicator.draw(canvas);
		}
	}

	@Override
	public final void onFocusChanged(boolean gainFocus, int direction, Rect previouslyFocusedRect) {
		super.onFocusChanged(gainFocus, direction, previouslyFocusedRect);
		if (gainFocus) {
			// A synthetic ACTION_DOWN at the centre makes keyboard focus show the same ripple as a
			// touch. The event is recycled after use.
			MotionEvent event = MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, getWidth() / 2, getHeight() / 2, 0);
			ripple.onTouch(event);
			event.recycle();
		}
	}

	@Override
	public final boolean onTouchEvent(MotionEvent event) {
		ripple.onTouch(event);
		return super.onTouchEvent(event);
	}

}
