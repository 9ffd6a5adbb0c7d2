/*
 * Draws a ruler of evenly spaced ticks from minValue to maxValue in step increments. The user
 * picks a tick by touch or with the left and right d-pad keys, and each pick is reported to a
 * FloatValueListener. onSizeChanged precomputes the tick positions and values and sets the side
 * padding from the widest label. It must therefore run before onDraw or onTouchEvent, which both
 * read those arrays. setRange reruns that computation when the view already has a width.
 */
package com.fenbemex.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import libs.DisplayUtils;
import libs.FloatValueListener;
import libs.ThemeUtils;

public class MiRulerBar extends View {
	public float minValue = 0.5f;

	public float maxValue = 2.0f;

	public float step = 0.1f;

	public float value = 1.0f;

	public int tickCount;

	public float[] tickPositions;

	public float[] tickValues;

	public float tickSpacing;

	/**
	 * linePaint draws the baseline and ordinary ticks, selectPaint draws the tick matching value,
	 * and textPaint draws the labels. textPaint's size is changed per label in onDraw, so
	 * onMeasure reads whatever size the last label used.
	 */
	public final Paint linePaint, selectPaint, textPaint;

	/**
	 * Per-tick scratch values written in the onDraw loop. top and bottom are the padded vertical
	 * bounds set in onSizeChanged.
	 */
	public float tickX, tickValue, tickLength, top, bottom;

	public boolean major, selected;

	/**
	 * format is used for the labels and also for measuring the maxValue label that sets the side
	 * padding.
	 */
	public String format = "%.1f";

	public FloatValueListener listener;

	public MiRulerBar(Context context) {
		this(context, null);
	}

	public MiRulerBar(Context context, AttributeSet attrs) {
		super(context, attrs, 0);

		linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		linePaint.setColor(Color.BLACK);
		linePaint.setStrokeWidth(DisplayUtils.size2);

		selectPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		selectPaint.setColor(Color.RED);
		selectPaint.setStrokeWidth(DisplayUtils.size4);

		textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		textPaint.setColor(Color.WHITE);
		textPaint.setTextAlign(Paint.Align.CENTER);
		textPaint.setTextSize(DisplayUtils.secondaryTextSize);
		textPaint.setTypeface(ThemeUtils.typeface);
	}

	/**
	 * Without a width, the tick arrays are left for the next onSizeChanged to build.
	 */
	public final void setRange(float min, float max, float step) {
		minValue = min;
		maxValue = max;
		this.step = step;
		if (getWidth() > 0) {
			onSizeChanged(getWidth(), getHeight(), getWidth(), getHeight());
		}
		requestLayout();
		invalidate();
	}

	public float getValue() {
		return value;
	}

	@Override
	public final void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		float left = getPaddingLeft();
		// The baseline runs from the left padding to the last tick, which sits at the right
		// padding edge.
		float right = tickPositions[tickPositions.length - 1];

		canvas.drawLine(left, top, right, top, linePaint);

		for (int i = 0; i < tickPositions.length; i++) {
			tickX = tickPositions[i];
			tickValue = tickValues[i];

			// Ends of the range and every half unit get a long tick with a label
			major = tickValue == minValue || tickValue == maxValue || Math.abs(tickValue * 10 % 5) < 0.01f;
			// Example: 1.5 gives 15 % 5 = 0, so it is major; 1.2 gives 2, so it is minor. Major
			// ticks reach 60% of the padded height and minor ticks 30%.
			tickLength = (bottom - top) * (major ? 0.6f : 0.3f);

			// A tolerance of 0.01 is used because tick values come from float arithmetic and may
			// not equal value exactly.
			selected = Math.abs(tickValue - value) < 0.01f;

			var linePainter = (selected ? selectPaint : linePaint);
			canvas.drawLine(tickX, top, tickX, top + tickLength, linePainter);

			if (major || selected) {
				// A selected tick that isn't major gets the smaller tertiary label. The label
				// baseline sits one text size below the end of the tick.
				var textSize = major ? DisplayUtils.secondaryTextSize : DisplayUtils.tertiaryTextSize;
				textPaint.setTextSize(textSize);
				var text = String.format(format, tickValue);

				canvas.drawText(text, tickX, top + tickLength + textPaint.getTextSize(), textPaint);
			}
		}
	}

	@Override
	public final boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_DPAD_LEFT:
			// setValue only caps at maxValue, so the lower bound is applied here. The listener is
			// notified even when the value is already at the end of the range and doesn't move.
			setValue(Math.max(minValue, value - step));

			if (listener != null) {
				listener.onValueChanged(value);
			}
			return true;
		case KeyEvent.KEYCODE_DPAD_RIGHT:
			setValue(Math.min(maxValue, value + step));

			if (listener != null) {
				listener.onValueChanged(value);

			}
			return true;
		default:
			return super.onKeyDown(keyCode, event);
		}
	}

	@Override
	public final void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Desired height is textSize / 0.6 + textSize + vertical padding; a 30-pixel text size
		// with no padding gives 50 + 30 = 80. The mode and size checked below come from the height
		// spec, while the width takes the width spec's size as is.
		float desiredHeight = (textPaint.getTextSize() / 0.6f) + getPaddingTop() + getPaddingBottom() + textPaint.getTextSize();

		int height = (int) desiredHeight;
		int widthMode = MeasureSpec.getMode(heightMeasureSpec);
		int widthSize = MeasureSpec.getSize(heightMeasureSpec);

		if (widthMode == MeasureSpec.EXACTLY) {
			height = widthSize;
		} else if (widthMode == MeasureSpec.AT_MOST) {
			height = Math.min(height, widthSize);
		}

		setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), height);
	}

	@Override
	public final void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);

		var maxText = String.format(format, maxValue);
		var maxLen = (int) (textPaint.measureText(maxText) / 2);

		// Half the widest label on each side keeps the end labels, which are centered on the end
		// ticks, inside the view.
		setPadding(maxLen, getPaddingTop(), maxLen, getPaddingBottom());

		// For 0.5 to 2.0 by 0.1, rounding gives 15 intervals and 16 ticks. At width 332 with 16
		// pixels of padding on each side, spacing is 300 / 15 = 20. Zero intervals leave a single
		// tick at the left padding.
		tickCount = Math.round((maxValue - minValue) / step);
		tickSpacing = tickCount <= 0 ? 0 : (float) (w - getPaddingLeft() - getPaddingRight()) / tickCount;

		tickPositions = new float[tickCount + 1];
		tickValues = new float[tickCount + 1];

		for (int i = 0; i <= tickCount; i++) {
			tickPositions[i] = getPaddingLeft() + i * tickSpacing;
			tickValues[i] = minValue + i * step;
		}

		top = getPaddingTop();
		// bottom is taken from getHeight, which already holds the new size at this point.
		bottom = getHeight() - getPaddingBottom();
	}

	@Override
	public final boolean onTouchEvent(MotionEvent event) {
		int action = event.getAction();

		if (action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_MOVE) {
			float touchX = event.getX();
			// closestDistance holds the position of the best tick so far, not a distance. The scan
			// compares each tick's distance from touchX against it and keeps the earlier tick on
			// ties.
			int closestIndex = 0;
			float closestDistance = tickPositions[0];

			for (int i = 0; i < tickPositions.length; i++) {
				if (Math.abs(tickPositions[i] - touchX) < Math.abs(closestDistance - touchX)) {
					closestDistance = tickPositions[i];
					closestIndex = i;
				}
			}

			value = tickValues[closestIndex];

			invalidate();

			if (listener != null) {
				listener.onValueChanged(value);
			}
		}
		// Every event is consumed, including up and cancel. Only down and move change the value,
		// and each one notifies the listener even if the nearest tick hasn't changed.
		return true;
	}

	public void setFormat(String format) {
		this.format = format;
	}

	public void setLineColor(int color) {
		linePaint.setColor(color);
	}

	public void setOnRulerChangeListener(FloatValueListener listener) {
		this.listener = listener;
	}

	public void setSelectColor(int color) {
		selectPaint.setColor(color);
	}

	public void setTextColor(int color) {
		textPaint.setColor(color);
	}

	/**
	 * An equal value returns without invalidating. A value above maxValue is stored as maxValue,
	 * while one below minValue is stored as given. The listener isn't called here.
	 */
	public void setValue(float value) {
		if (value == this.value) {
			return;
		}

		this.value = Math.min(maxValue, value);
		invalidate();
	}
}
