/*
 * Extends EditText with themed styling, a floating hint drawn above the text, a password reveal
 * icon and a coloured span over the selected range. applyTheme sets colours, font, size and a top
 * padding that leaves room for the small hint. onTextChanged flips hasText when the field becomes
 * empty or non-empty and starts a six-frame hint animation, which onDraw advances by invalidating
 * itself each frame. Selection and focus changes rewrite the span while suppressLayout blocks
 * requestLayout. setEnabled swaps in the key listener saved by the constructor and setInputType.
 */
package com.fenbemex.widgets;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.Selection;
import android.text.Spannable;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.KeyListener;
import android.text.method.PasswordTransformationMethod;
import android.text.style.CharacterStyle;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.EditText;

import com.fenbemex.activities.BaseActivity;

import libs.TextInputTweaks;
import libs.ActionModeCallback;
import libs.ActivityHost;
import libs.TextViewCompat;
import libs.DisplayUtils;
import libs.ColorSpan;
import libs.ViewUtils;
import libs.DeviceInfo;
import libs.ActionRunnable6;
import libs.AccessibilityUtils;
import libs.ThemeUtils;
import libs.IconRes;
import libs.StringUtils2;
import libs.AppLogger;
import libs.AppUtils4;

public class MiEditText extends EditText {

	/**
	 * Posted by onTouchEvent when the end drawable is tapped.
	 */
	public final ActionRunnable6 deferredAction = new ActionRunnable6(this, (byte) 7);

	/**
	 * endDrawable mirrors the right compound drawable set through setCompoundDrawables, so touch
	 * handling can hit-test it.
	 */
	public Drawable endDrawable, visibleIcon, invisibleIcon;
	public PasswordTransformationMethod hidePasswordMethod;
	public HideReturnsTransformationMethod showPasswordMethod;

	// Floating hint animation: 0 idle, 1 moving up, 2 moving down
	public int hintState = 0;
	/**
	 * Set from StringUtils2.isEmpty, so it is true while the text is empty; onTextChanged compares
	 * against it to detect the empty/non-empty flip.
	 */
	public boolean hasText;
	/**
	 * Hint colour captured by setHintTextColor2, kept even while the native hint is made
	 * transparent so it can be restored.
	 */
	public int hintColor;
	/**
	 * Animation frame counter: frames 0 to 5 are drawn, and reaching 6 ends the animation.
	 */
	public int animationStep;
	public final Paint hintPaint = new Paint();
	/**
	 * When false, updatePasswordIcon leaves the drawables and transformation untouched.
	 */
	public boolean iconEnabled = true;
	/**
	 * Horizontal start of the floating hint, recomputed in onDraw whenever the hint paint size is
	 * changed.
	 */
	public float hintX;

	/**
	 * While suppressLayout is true, requestLayout is dropped; isUpdatingSpans is true only while
	 * ColorSpans are being removed or added.
	 */
	public boolean suppressLayout, isUpdatingSpans;
	/**
	 * Key listener restored by setEnabled(true), since disabling sets it to null.
	 */
	public KeyListener savedKeyListener;

	public MiEditText(Context context) {
		this(context, null);
	}

	public MiEditText(Context context, AttributeSet attrs) {
		this(context, attrs, 0);

	}

	public MiEditText(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, 0);

		// The custom action-mode callback is installed only when action mode is supported, the SDK
		// is not the recent one and the main activity is an ActivityHost; failures are logged and
		// construction continues.
		if (DeviceInfo.supportsActionMode()) {
			final BaseActivity activity = AppUtils4.mainActivity;
			if (activity instanceof ActivityHost) {
				final ActivityHost host = (ActivityHost) activity;
				if (DeviceInfo.supportsActionMode() && !DeviceInfo.isRecentSdk()) {
					try {
						setCustomSelectionActionModeCallback(new ActionModeCallback(host));
					} catch (Throwable th) {
						AppLogger.error(th);
					}
				}
			}
		}

		applyTheme();

		savedKeyListener = getKeyListener();
		getInputType();
	}

	public void applyTheme() {

		visibleIcon = ThemeUtils.getDrawable(IconRes.icon_visible, false, false);
		invisibleIcon = ThemeUtils.getDrawable(IconRes.icon_invisible, false, false);

		showPasswordMethod = HideReturnsTransformationMethod.getInstance();
		hidePasswordMethod = PasswordTransformationMethod.getInstance();

		setGravity(Gravity.CENTER_VERTICAL);
		setCursorColor(ThemeUtils.getColor("BG_BAR_MAIN", "#000000"));
		setTextColor(ThemeUtils.getColor("TEXT_EDIT_BOX", "#000000"));
		setHintTextColor2(ThemeUtils.getColor("TEXT_EDIT_BOX_HINT", "#000000"));
		setHighlightColor(ThemeUtils.getColor("TEXT_EDIT_SELECTION_BACKGROUND", "#000000"));
		setTypeface(ThemeUtils.typeface);
		setTextSize(TypedValue.COMPLEX_UNIT_PX, DisplayUtils.primaryTextSize);

		if (ThemeUtils.editTextBackground == null) {
			ThemeUtils.editTextBackground = ThemeUtils.createStateList(ThemeUtils.getDrawable(IconRes.edit_text_default, false, false),
					ThemeUtils.getDrawable(IconRes.edit_text_focused, true, false), null, null, true);
		}
		ViewUtils.setBackground(this, ThemeUtils.copyDrawable(ThemeUtils.editTextBackground));

		// Top padding reserves room for the floating hint, e.g. text size 40px with descent 10px
		// gives (40 + 10) * 0.7 = 35px.
		super.setPadding(getPaddingLeft(), (int) ((getTextSize() + getPaint().descent() * 1.0f) * 0.7f), getPaddingRight(), getPaddingBottom());

		// Records the initial emptiness so the first onTextChanged only animates on a real change.
		hasText = StringUtils2.isEmpty(getText());
		setFocusable(true);
		setFocusableInTouchMode(true);
		setClickable(true);

		if (DeviceInfo.supportsTextBounds()) {

			TextInputTweaks.applyDefaults(this);
			TextViewCompat.enableBoundsForWidth(this);
			TextViewCompat.enableStartOverhangShift(this);
		}
		if (DeviceInfo.isRecentSdk()) {
			TextInputTweaks.applyDefaults(this);
			TextInputTweaks.applyExtras(this);
		}
	}

	/**
	 * Works only while focused, because getEditable returns null otherwise; also fails when there
	 * is no cursor (selection start below 0).
	 */
	public final boolean insertAtCursor(String item) {
		final Editable mEditable = getEditable();
		if (mEditable != null) {
			final int start = getSelectionStart();
			if (start >= 0) {
				mEditable.insert(start, item);
				return true;
			}
		}
		return false;
	}

	public final void updatePasswordIcon(boolean show) {
		if (!iconEnabled) {
			return;
		}
		// Always the 'invisible' icon is used
		if (!show && getCompoundDrawables()[2] != null) {
			setTransformationMethod(PasswordTransformationMethod.getInstance());
		}

		// The icon appears only when show is requested and the text is currently masked; otherwise
		// the right drawable is cleared.
		setCompoundDrawablesWithIntrinsicBounds(null, null,
				show && getTransformationMethod() instanceof PasswordTransformationMethod
						? ThemeUtils.getDrawable(IconRes.icon_invisible, false, false)
						: null, null);

		invalidate();
	}

	@Override
	public final void clearFocus() {
		super.clearFocus();
		try {
			// After focus leaves, any remaining selection is dropped; errors are ignored.
			if (getSelectionStart() >= 0) {
				Selection.removeSelection(getText());
			}
		} catch (Throwable th) {
		}
	}

	/**
	 * Removes every ColorSpan in the text, then adds one over [start, end) if the range is
	 * non-empty, so (-1, -1) just clears the highlight.
	 */
	public final void applySelectionSpan(int start, int end) {

		// Collect old selection spans
		final CharacterStyle[] old = getText().getSpans(0, getText().length(), ColorSpan.class);

		// Clean old
		final Spannable txt = getText();
		isUpdatingSpans = true;
		for (final CharacterStyle cs : old) {
			txt.removeSpan(cs);
		}
		isUpdatingSpans = false;

		// Apply new
		if (start >= 0 && end > start) {

			Spannable span = getText();
			CharacterStyle cs = new ColorSpan(ThemeUtils.getColor("TEXT_EDIT_SELECTION_FOREGROUND", "#000000"));
			if (start < 0 || end < start)
				return;

			isUpdatingSpans = true;
			try {
				span.setSpan(cs, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			} catch (Throwable ex) {
			}
			isUpdatingSpans = false;
		}

	}

	/**
	 * Null whenever the view lacks focus, which blocks insertAtCursor and tab insertion.
	 */
	public Editable getEditable() {
		if (isFocused()) {
			final Editable mEditable = getText();
			return mEditable != null ? mEditable : null;
		}
		return null;
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		invalidate();
	}

	@Override
	public void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// No hint means nothing extra to draw; the floating hint is drawn only while animating or
		// when text is present.
		if (StringUtils2.isEmpty(getHint())) {
			return;
		}
		final boolean mAnimate = hintState != 0;
		if (mAnimate || !StringUtils2.isEmpty(getText())) {
			final float mTargetSize = getTextSize();
			// The floating hint is 70% of the text size, e.g. 40px text gives a 28px hint drawn at
			// y = 28 + scrollY.
			final float textSize = mTargetSize * 0.7f;
			final float mTargetY = (float) (textSize + getScrollY());
			final float mCurrentY = super.getBaseline();
			final TextPaint mPaint = getPaint();
			// Copying the view paint each frame resets hintPaint's size to the full text size
			// before scaling.
			hintPaint.set(mPaint);
			if (hintPaint.getColor() != hintColor) {
				hintPaint.setColor(hintColor);
			}
			if (hintPaint.getTextSize() != textSize) {
				hintPaint.setTextSize(textSize);
				final String hint = "" + getHint();
				// Left-aligned at the left compound padding unless the layout direction is 1, in
				// which case it ends at the right compound padding.
				hintX = getScrollX()
						+ ((StringUtils2.isEmpty(hint) || AccessibilityUtils.getLayoutDirection(this) != 1) ? getCompoundPaddingLeft() : getWidth()
								- hintPaint.measureText(hint) - getCompoundPaddingRight());
			}
			if (mAnimate) {
				// Moving up: d goes 0 to 1 in steps of 0.2, shrinking size and y from the baseline
				// to the top, e.g. step 2 at 40px gives 0.4*28 + 0.6*40 = 35.2px.
				if (hintState == 1) {
					final float d = animationStep / 5.0f;
					hintPaint.setTextSize((d * textSize) + ((1.0f - d) * mTargetSize));
					canvas.drawText(getHint().toString(), hintX, (mTargetY * d) + ((1.0f - d) * mCurrentY), hintPaint);
				} else {
					// Moving down is the reverse, from the small top hint to full size at the
					// baseline, while the native hint is transparent.
					final float d = animationStep / 5.0f;
					hintPaint.setTextSize((d * mTargetSize) + ((1.0f - d) * textSize));
					canvas.drawText(getHint().toString(), hintX, (mCurrentY * d) + ((1.0f - d) * mTargetY), hintPaint);
				}
				++animationStep;
				// After the last frame, a downward animation restores the real hint colour so the
				// native hint reappears in place.
				if (animationStep == 6) {
					if (hintState == 2) {
						super.setHintTextColor(hintColor);
					}
					hintState = 0;
					animationStep = 0;
				}
				// Redrawing immediately drives the next frame.
				invalidate();
				return;
			}
			canvas.drawText(getHint().toString(), hintX, mTargetY, hintPaint);
		}
	}

	@Override
	public void onFocusChanged(boolean focused, int direction, Rect previouslyFocusedRect) {
		try {
			super.onFocusChanged(focused, direction, previouslyFocusedRect);
			if (!focused) {
				// The previous value is restored, not reset to false, so an outer suppression
				// stays in effect.
				final boolean prev = suppressLayout;
				suppressLayout = true;
				try {
					applySelectionSpan(-1, -1);
				} finally {
					suppressLayout = prev;
				}
				// Losing focus hides the reveal icon and re-masks a password.
				updatePasswordIcon(false);
			} else if (getTransformationMethod() instanceof PasswordTransformationMethod && StringUtils2.isEmpty(getText())) {
				updatePasswordIcon(true);
			}
		} catch (Throwable ex) {
			AppLogger.errorFormat("EditText", "FOCUS_CHANGED", StringUtils2.throwableToString(ex));
		}
	}

	@Override
	public final boolean onKeyDown(int keyCode, KeyEvent event) {
		// Tab inserts a tab character when focused with a cursor; otherwise default key handling
		// runs.
		return keyCode == KeyEvent.KEYCODE_TAB && insertAtCursor("\t") ? true : super.onKeyDown(keyCode, event);
	}

	@Override
	public void onLayout(boolean changed, int left, int top, int right, int bottom) {
		// super always runs; on a real bounds change requestLayout is suppressed during it.
		if (changed) {
			suppressLayout = true;
			super.onLayout(changed, left, top, right, bottom);
			suppressLayout = false;
		} else {
			super.onLayout(changed, left, top, right, bottom);
		}
	}

	@Override
	public void onSelectionChanged(int selStart, int selEnd) {
		super.onSelectionChanged(selStart, selEnd);
		final boolean prev = suppressLayout;
		suppressLayout = true;
		try {
			applySelectionSpan(selStart, selEnd);
		} finally {
			suppressLayout = prev;
		}
	}

	@Override
	public final void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
		// True when the text was empty before this change: old length = new length - lengthAfter +
		// lengthBefore.
		final boolean mHadText = text.length() - lengthAfter + lengthBefore == 0;
		super.onTextChanged(text, start, lengthBefore, lengthAfter);
		final boolean mHasText = StringUtils2.isEmpty(getText());
		// Entering the first character or clearing the field refreshes the password icon for
		// visible masked fields.
		if (mHadText || mHasText) {
			if (isShown() && getTransformationMethod() instanceof PasswordTransformationMethod) {
				updatePasswordIcon(true);
			}
		}
		if (hasText != mHasText) {
			hasText = mHasText;
			if (isShown()) {
				// Becoming empty starts the downward animation and hides the native hint during
				// it; gaining text starts the upward one.
				if (mHasText) {
					hintState = 2;
					super.setHintTextColor(Color.TRANSPARENT);
				} else {
					hintState = 1;
				}
			}
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {

		try {

			if ((event.getAction() == MotionEvent.ACTION_UP) && (endDrawable != null)) {

				// A release within the end drawable's intrinsic width from the right edge counts
				// as an icon tap; removing first keeps one pending post at a time.
				if (event.getX() > (getWidth() - endDrawable.getIntrinsicWidth())) {

					AppUtils4.mainHandler.removeCallbacks(deferredAction);
					AppUtils4.mainHandler.postDelayed(deferredAction, 70L);
				}
			}

			return super.onTouchEvent(event);
		} catch (Throwable th) {
			AppLogger.errorFormat("EditText", "TOUCH_EVENT", StringUtils2.throwableToString(th));
		}
		return false;
	}

	@Override
	public final void requestLayout() {
		if (!suppressLayout) {
			super.requestLayout();
		}
	}

	@Override
	public final void setCompoundDrawables(final Drawable mLeft, final Drawable mTop, final Drawable mRight, final Drawable mBottom) {
		super.setCompoundDrawables(mLeft, mTop, mRight, mBottom);
		// Tracks the right drawable for the touch hit test.
		endDrawable = mRight;
	}

	public void setCursorColor(int color) {
		//No-op
	}

	@Override
	public void setEnabled(boolean enabled) {
		super.setEnabled(enabled);
		// Disabling drops focus and selection, and a null key listener blocks typing.
		if (!enabled) {
			clearFocus();
		}
		setClickable(enabled);
		setLongClickable(enabled);
		setFocusableInTouchMode(enabled);
		setFocusable(enabled);
		setKeyListener(enabled ? savedKeyListener : null);
		if (DeviceInfo.supportsCursorToggle()) {
			setCursorVisible(enabled);
		}
	}

	public void setHintTextColor2(int color) {
		super.setHintTextColor(color);
		// Remembered for drawing the floating hint
		hintColor = color;
	}

	@Override
	public void setInputType(int type) {
		// Changing the input type can replace the key listener, so the saved one is refreshed.
		super.setInputType(type);
		savedKeyListener = getKeyListener();
	}

	@Override
	public void setSelection(int index) {
		try {
			// Errors such as an out-of-range index are swallowed instead of thrown.
			super.setSelection(index);
		} catch (Throwable th) {
		}
	}

}
