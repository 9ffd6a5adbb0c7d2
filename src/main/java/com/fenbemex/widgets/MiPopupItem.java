/*
 * A checkable LinearLayout row for popup lists. It draws a ripple beneath its children, feeds the
 * ripple touch events, and cancels it when the background's state no longer includes pressed.
 * Checking adds the checked state to the drawable state and pushes the value into every Checkable
 * descendant. The inDraw and inLayout flags drop invalidate, postInvalidate and requestLayout
 * calls made during draw and onLayout.
 */
package com.fenbemex.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Checkable;
import android.widget.LinearLayout;

import libs.DispatchRunnable;
import libs.RippleEffect;
import libs.ThemeUtils;

public class MiPopupItem extends LinearLayout implements Checkable {

    public static final int[] CHECKED_STATE = {android.R.attr.state_checked};

    public final RippleEffect ripple;
    public boolean checked, inLayout, inDraw;

    public MiPopupItem(Context context, AttributeSet attrs) {
        super(context, attrs);

        setWillNotDraw(false);
        // The ripple redraws this view through the dispatch runnable, using the theme's popup
        // highlight color.
        ripple = new RippleEffect(new DispatchRunnable(this, (byte) 2), ThemeUtils.getColor("HIGHLIGHT_POPUP_LIST_ITEM", "#000000"), 1);

    }

    @Override
    public final void drawableStateChanged() {
        super.drawableStateChanged();
        final Drawable background = getBackground();
        if (background != null) {
            background.setState(getDrawableState());
            // The background's state set is searched for pressed; if pressed is absent, any
            // running ripple is cancelled.
            if (background.getState() != null) {
                final int[] stateSet = background.getState();
                boolean pressed = false;
                for (final int state : stateSet) {
                    if (state == android.R.attr.state_pressed) {
                        pressed = true;
                        break;
                    }
                }
                if (ripple != null && !pressed) {
                    ripple.cancel();
                }
                invalidate();
            }
        }
    }

    @Override
    public final int[] onCreateDrawableState(int extraSpace) {
        // Extra room is reserved so that the checked state can be merged in without reallocating.
        final int[] drawableState = super.onCreateDrawableState(extraSpace + CHECKED_STATE.length);
        if (isChecked()) {
            mergeDrawableStates(drawableState, CHECKED_STATE);
        }
        return drawableState;
    }

    /**
     * Recursion enters only ViewGroups that are not themselves Checkable, so a Checkable group is
     * set as a whole and its children are left alone.
     */
    public static void setChildrenChecked(final ViewGroup viewGroup, final boolean checked) {
        final int count = viewGroup.getChildCount();
        for (int i = 0; i < count; i++) {
            final View child = viewGroup.getChildAt(i);
            if (child instanceof Checkable) {
                ((Checkable) child).setChecked(checked);
            } else if (child instanceof ViewGroup) {
                setChildrenChecked((ViewGroup) child, checked);
            }
        }
    }

    @Override
    public final void draw(Canvas canvas) {
        try {
            inDraw = true;
            // The ripple is drawn before the children so that they paint over it. super.invalidate
            // bypasses this class's override, which would drop the call while inDraw is set.
            if (ripple != null && ripple.draw(canvas, getWidth(), getHeight())) {
                super.invalidate();
            }
            super.draw(canvas);
        } finally {
            inDraw = false;
        }
    }

    @Override
    public final void invalidate() {
        if (!inDraw) {
            super.invalidate();
        }
    }

    @Override
    public final boolean isChecked() {
        return checked;
    }

    @Override
    public final void requestLayout() {
        if (!inLayout) {
            super.requestLayout();
        }
    }

    @Override
    public final void onLayout(boolean changed, int l, int t, int r, int b) {
        inLayout = true;
        super.onLayout(changed, l, t, r, b);
        inLayout = false;
    }

    @Override
    public final void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    public final boolean onTouchEvent(MotionEvent event) {
        if (ripple != null) {
            ripple.onTouch(event);
        }
        return super.onTouchEvent(event);
    }

    @Override
    public final void postInvalidate() {
        if (!inDraw) {
            super.postInvalidate();
        }
    }

    @Override
    public void setChecked(boolean checked) {
        // The drawable state and descendants are updated only when the value actually changes.
        if (this.checked != checked) {
            this.checked = checked;
            refreshDrawableState();
            // Every Checkable descendant is set to the same value.
            MiPopupItem.setChildrenChecked(this, checked);
        }
    }

    @Override
    public final void toggle() {
        // Goes through setChecked, so the drawable state and descendants update as well.
        setChecked(!checked);
    }

}
