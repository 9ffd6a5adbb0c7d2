/*
 * An image view that can replace its image with an animated ProgressIconDrawable centred in the
 * view. startAnimation clears the image drawable, builds the spinner on the first call, and drives
 * it toward the requested level. draw shows the spinner only while no image drawable is set, so
 * setting an image hides it again.
 */
package com.fenbemex.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;

import libs.InvalidateListener;
import libs.ProgressIconDrawable;
import libs.ThemeUtils;

public class MiToggleView extends MiImageView {

	public ProgressIconDrawable spinner;
	public static final int defaultState = 0;

	public MiToggleView(Context context) {
		this(context, null);
	}

	public MiToggleView(Context context, AttributeSet attrs) {
		super(context, attrs, 0);
		setFocusable(true);
	}

	public final void startAnimation(int state, int level) {
		// Clearing the drawable is what lets draw show the spinner.
		setImageDrawable(null);
		// The first call creates and tints the spinner; later calls stop it and reuse it.
		if (spinner == null) {
			spinner = new libs.ProgressIconDrawable(2);
			spinner.mode = 3;
			spinner.forwardAnimator.addListener(new InvalidateListener(this, (byte) 2));
			spinner.applyColor(ThemeUtils.getColor("TINT_BAR_MAIN_ICONS", "#ffffff"));
		} else {
			spinner.stop();
		}
		spinner.setState(state);
		// Holding the spinner's lock, any running animators are cancelled before the new target is
		// set, so start begins from the state just applied.
		synchronized (spinner.lock) {
			if (spinner.running) {
				spinner.forwardAnimator.cancel();
				spinner.backwardAnimator.cancel();
			}
			spinner.targetState = level;
			spinner.start();
		}

	}

	@Override
	public final void draw(Canvas canvas) {
		super.draw(canvas);
		if (getDrawable() == null && spinner != null) {
			canvas.save();
			// Translates the canvas so the spinner's own width and height sit centred in the view.
			canvas.translate((getWidth() - spinner.width) / 2.0F, (getHeight() - spinner.height) / 2.0F);
			spinner.draw(canvas);
			canvas.restore();
		}
	}
}
