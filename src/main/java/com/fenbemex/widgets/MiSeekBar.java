/*
 * A SeekBar whose constructors always pass 0 as the default style, and which carries the old
 * progress drawable's bounds over to a replacement drawable.
 */
package com.fenbemex.widgets;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.SeekBar;

public class MiSeekBar extends SeekBar {

	public MiSeekBar(Context context) {
		this(context, null);
	}

	public MiSeekBar(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public MiSeekBar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, 0);
	}

	@Override
	public void setProgressDrawable(Drawable d) {
		// The bounds are read before super swaps the drawable. They are reapplied only if a
		// drawable already existed, so the first drawable keeps its own bounds.
		final Drawable current = getProgressDrawable();
		Rect previousBounds = null;
		if (current != null) {
			previousBounds = current.getBounds();
		}
		super.setProgressDrawable(d);
		if (previousBounds != null) {
			getProgressDrawable().setBounds(previousBounds);
		}
	}
}
