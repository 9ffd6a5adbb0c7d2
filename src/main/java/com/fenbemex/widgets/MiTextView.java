/*
 * A themed TextView that can also draw an optional ripple, a thin progress bar along its top, and
 * checked/unchecked state in its accessibility description. onLayout sets inLayout while layout
 * runs, and requestLayout ignores calls made during that window. The progress bar is drawn after
 * the text whenever progress is zero or more, and a negative progress hides it.
 */
package com.fenbemex.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.TextView;

import libs.DispatchRunnable;
import libs.DeviceInfo;
import libs.DisplayUtils;
import libs.LocaleHelper;
import com.fenbemex.beta.R;
import libs.RippleEffect;
import libs.TextViewHelper;
import libs.TextViewSetup;
import libs.StringUtils2;
import libs.ThemeUtils;

public class MiTextView extends TextView {

	public final Paint barPaint = new Paint();
	public boolean rightToLeft;
	public float progress;
	public int progressColor;
	public int trackColor;

	public RippleEffect ripple;
	public boolean checkable;
	public boolean checked;
	public float startX;
	public RectF progressRect;

	public final String checkedLabel = LocaleHelper.getString(R.string.checked);
	public final String uncheckedLabel = LocaleHelper.getString(R.string.unchecked);
	public boolean inLayout = false;

	public MiTextView(Context context) {
		this(context, null);
	}

	public MiTextView(Context context, AttributeSet attrs) {
		super(context, attrs, 0);

		setTextColor(ThemeUtils.getColor("TEXT_GRID_PRIMARY", "#000000"));

		setTypeface(ThemeUtils.typeface);
		if (DeviceInfo.supportsTextFeatures()) {
			TextViewSetup.apply(this);
			TextViewHelper.setDefaultFlags(this);
			TextViewHelper.setDefaultMode(this);
		}
	}

	@Override
	public final void onLayout(boolean changed, int left, int top, int right, int bottom) {
		// Layout requests raised while this view lays itself out are ignored, so its own layout
		// cannot queue another pass.
		inLayout = true;
		super.onLayout(changed, left, top, right, bottom);
		inLayout = false;
	}

	@Override
	public final void requestLayout() {
		if (!inLayout) {
			super.requestLayout();
		}
	}

	/**
	 * Any call marks the view checkable, even when the state is unchanged.
	 */
	public void setChecked(boolean checked) {
		if (this.checked != checked) {
			this.checked = checked;
		}
		checkable = true;
	}

	@Override
	public CharSequence getContentDescription() {
		if (checkable) {
			CharSequence contentDesc = getText();
			if (!StringUtils2.isEmpty(contentDesc)) {
				// For example, the text "Sound" while checked gives "Sound. " followed by
				// checkedLabel. Empty text falls back to the normal description.
				return contentDesc + ". " + (checked ? checkedLabel : uncheckedLabel);
			}
		}
		return super.getContentDescription();
	}

	public final void initRipple() {
		setWillNotDraw(false);
		ripple = new RippleEffect(new DispatchRunnable(this, (byte) 5), ThemeUtils.getColor("HIGHLIGHT_POPUP_LIST_ITEM", "#000000"), 1);
	}

	@Override
	public final void draw(Canvas canvas) {
		super.draw(canvas);
		if (ripple != null && ripple.draw(canvas, getWidth(), getHeight())) {
			invalidate();
		}

		// progress defaults to 0, so the grey track is drawn unless progress is set negative.
		if (progress >= 0 && getWidth() > 0) {

			// The start inset is larger in right-to-left mode; the track then spans the view width
			// minus twice size10.
			this.startX = rightToLeft ? DisplayUtils.size10 + DisplayUtils.size5 : DisplayUtils.size5;
			if (progressRect == null) {
				progressRect = new RectF(this.startX, DisplayUtils.size2, 0, DisplayUtils.size2 + DisplayUtils.size2);
			}

			barPaint.setColor(trackColor);
			progressRect.left = this.startX;
			progressRect.right = progressRect.left + getWidth() - DisplayUtils.size10 * 2;

			canvas.drawRect(progressRect, barPaint);
			if (progress > 0) {
				barPaint.setColor(progressColor);
				if (rightToLeft) {
					// The fill is rounded up and anchored to the reading-start end. For example, a
					// 200 px track at 0.25 progress fills 50 px, measured from the right in RTL
					// and from startX otherwise. The rect is reused, so left and right are reset
					// on every frame.
					progressRect.left = progressRect.right - (float) Math.ceil(progressRect.width() * progress);
				} else {
					progressRect.right = this.startX + (float) Math.ceil(progressRect.width() * progress);
				}
				canvas.drawRect(progressRect, barPaint);
			}
		}
	}



	@Override
	public final boolean onTouchEvent(MotionEvent event) {
		if (ripple != null) {
			ripple.onTouch(event);
		}
		return super.onTouchEvent(event);
	}

}
