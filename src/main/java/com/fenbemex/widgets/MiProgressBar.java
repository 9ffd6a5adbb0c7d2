/*
 * Draws a horizontal bar from two drawables. In indeterminate mode, a segment half the view wide
 * slides from left to right, wraps around and is redrawn every frame. Once setProgress changes the
 * value, the bar instead fills a width proportional to a progress of 0 to 100. setDrawables must
 * supply the progress drawable before the first draw, because onDraw uses it without a null check.
 * onDraw, onMeasure and the progress accessors all synchronize on the view, so a progress change
 * can't interleave with a draw.
 */
package com.fenbemex.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

import libs.DisplayUtils;

public class MiProgressBar extends View {

	public boolean paused;

	public int stepSize;

	public Drawable backgroundDrawable;

	public Drawable progressDrawable;

	public int barWidth;

	public int barOffset;

	public final int minWidth = DisplayUtils.size10;

	public final int minHeight = minWidth * 2;

	public final int maxWidth = minWidth;

	/**
	 * maxHeight is the only mutable size limit; setDrawables raises it to the progress drawable's
	 * minimum height.
	 */
	public int maxHeight = minHeight;

	public boolean indeterminate = true;

	public int progress = 0;

	public MiProgressBar(Context context, AttributeSet attrs) {
		super(context, attrs, 0);
	}

	/**
	 * Raising maxHeight requests a new layout so onMeasure can give the taller drawable room.
	 * postInvalidate is used rather than invalidate so this method can also be called off the UI
	 * thread.
	 */
	public final void setDrawables(Drawable background, Drawable progressDrawable) {
		if (progressDrawable != null) {
			progressDrawable.setCallback(this);
			int height = progressDrawable.getMinimumHeight();
			if (maxHeight < height) {
				maxHeight = height;
				requestLayout();
			}
		}

		backgroundDrawable = background;
		this.progressDrawable = progressDrawable;

		postInvalidate();
	}

	synchronized public int getProgress() {
		return progress;
	}

	@Override
	public final synchronized void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		if (getWidth() <= 0) {
			return;
		}

		if (backgroundDrawable != null) {
			backgroundDrawable.draw(canvas);
		}

		if (indeterminate) {
			if (!paused) {
				// The bar size is computed once, on the first animated frame. A 400-pixel view
				// gives a 200-pixel bar that moves 8 pixels per frame.
				if (barWidth <= 0) {
					barWidth = getWidth() / 2;
					stepSize = barWidth / 25;
				}

				// Wrap the moving bar back to the left once it leaves the view
				if (barOffset > getWidth()) {
					barOffset = -barWidth;
				}

				// The += advances barOffset before the right edge is read, so the right edge is
				// the new offset plus barWidth.
				progressDrawable.setBounds(barOffset += stepSize, 0, barOffset + barWidth, getBottom());
			}
		} else {
			// Maps 0..100 onto the width minus the drawable's intrinsic width. For example, 50
			// with width 400 and intrinsic 20 gives ceil(50 * 380 / 100) = 190.
			progressDrawable.setBounds(0, 0, (int) Math.ceil((float) progress * (getWidth() - progressDrawable.getIntrinsicWidth()) / 100.0f), getBottom());
		}

		progressDrawable.draw(canvas);

		// Invalidating from onDraw schedules the next frame, which keeps the animation going.
		// While paused, the bounds stay put but frames keep repeating.
		if (indeterminate) {
			invalidate();
		}
	}

	@Override
	public final synchronized void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int dw = 0;
		int dh = 0;
		final Drawable d = progressDrawable;
		if (d != null) {
			// With both width limits equal, dw is exactly minWidth whenever a drawable is set. dh
			// is the intrinsic height clamped into minHeight..maxHeight.
			dw = Math.max(minWidth, Math.min(maxWidth, d.getIntrinsicWidth()));
			dh = Math.max(minHeight, Math.min(maxHeight, d.getIntrinsicHeight()));
		}
		dw += getPaddingLeft() + getPaddingRight();
		dh += getPaddingTop() + getPaddingBottom();

		setMeasuredDimension(resolveSize(dw, widthMeasureSpec), resolveSize(dh, heightMeasureSpec));
	}

	@Override
	public final void onSizeChanged(int w, int h, int oldw, int oldh) {
		// The background gets the padded size but keeps its origin at 0,0.
		final int vwidth = w - getPaddingRight() - getPaddingLeft();
		final int vheight = h - getPaddingBottom() - getPaddingTop();
		if (backgroundDrawable != null) {
			backgroundDrawable.setBounds(0, 0, vwidth, vheight);
		}
	}

	synchronized public void setProgress(int progress) {
		if (progress < 0) {
			progress = 0;
		}

		if (progress > 100) {
			progress = 100;
		}

		// Only a real change leaves indeterminate mode. So setProgress(0) on a fresh bar, whose
		// progress is already 0, keeps it animating, and so does -5, which clamps to 0.
		if (progress != this.progress) {
			indeterminate = false;

			this.progress = progress;
			invalidate();
		}
	}
}
