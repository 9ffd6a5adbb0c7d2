/*
 * A menu row that can be checked and draws a touch ripple behind its children. Checking it adds
 * state_checked to its drawable state and passes the same value to every Checkable descendant,
 * recursing through nested groups that are not Checkable. The inDraw and inLayout flags swallow
 * invalidate and layout requests made during its own draw and layout passes, so the ripple's
 * repeat redraw goes only through super.invalidate.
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

import libs.RippleEffect;
import libs.ThemeUtils;

public class MiMenuItem extends LinearLayout implements Checkable {

  private boolean checked;

  private static final int[] CHECKED_STATE_SET = { android.R.attr.state_checked };

  private boolean inLayout;

  private boolean inDraw;

  private RippleEffect highlight;

  public MiMenuItem(Context context, AttributeSet attrs) {
    super(context, attrs);
    // LinearLayout skips drawing by default; clearing the flag lets draw run and paint the ripple.
    setWillNotDraw(false);
    // The ripple redraws through this::invalidate, which is ignored while a draw is in progress.
    highlight = new RippleEffect(this::invalidate, ThemeUtils.getColor("HIGHLIGHT_POPUP_LIST_ITEM", "#000000"), 1);
  }

  private void setChildrenChecked(ViewGroup parent, boolean flag) {
    int count = parent.getChildCount();

    for (int i = 0; i < count; i++) {
      View v = parent.getChildAt(i);
      // A Checkable child is set directly and its own children are not visited.
      if (v instanceof Checkable) {
        ((Checkable) v).setChecked(flag);
      } else if (v instanceof ViewGroup) {
        setChildrenChecked((ViewGroup) v, flag);
      }
    }

  }

  @Override
  public void draw(Canvas canvas) {
    try {
      inDraw = true;
      // When highlight.draw returns true, a redraw is queued through super.invalidate, bypassing
      // this class's inDraw guard.
      if (highlight != null && highlight.draw(canvas, getWidth(), getHeight())) {
        super.invalidate();
      }
      super.draw(canvas);
    } finally {
      inDraw = false;
    }
  }

  @Override
  protected void drawableStateChanged() {
    super.drawableStateChanged();
    Drawable d = getBackground();
    if (d == null) {
      return;
    }

    d.setState(getDrawableState());
    if (d.getState() == null) {
      return;
    }

    int[] state = d.getState();

    boolean isPressed = false;
    for (int x : state) {
      if (x == android.R.attr.state_pressed) {
        isPressed = true;
        break;
      }
    }

    // Once the press is released, the ripple is cancelled.
    if (highlight != null && !isPressed) {
      highlight.cancel();
    }
    invalidate();
  }

  @Override
  public void invalidate() {
    if (!inDraw) {
      super.invalidate();
    }
  }

  @Override
  public boolean isChecked() {
    return checked;
  }

  @Override
  protected int[] onCreateDrawableState(int extraSpace) {
    // One extra slot is reserved so state_checked fits when merged.
    int[] drawableState = super.onCreateDrawableState(extraSpace + 1);
    if (checked) {
      mergeDrawableStates(drawableState, CHECKED_STATE_SET);
    }
    return drawableState;
  }

  @Override
  protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
    inLayout = true;
    super.onLayout(changed, left, top, right, bottom);
    inLayout = false;
  }

  @Override
  public boolean onTouchEvent(MotionEvent event) {
    if (highlight != null) {
      highlight.onTouch(event);
    }
    return super.onTouchEvent(event);
  }

  @Override
  public void postInvalidate() {
    if (!inDraw) {
      super.postInvalidate();
    }
  }

  @Override
  public void requestLayout() {
    if (!inLayout) {
      super.requestLayout();
    }
  }

  @Override
  public void setChecked(boolean checked) {
    // Only a real change refreshes state and walks the children, so repeated setChecked calls with
    // the same value do nothing.
    if (this.checked != checked) {
      this.checked = checked;
      refreshDrawableState();
      setChildrenChecked(this, checked);
    }
  }

  @Override
  public void toggle() {
    setChecked(!checked);
  }

}
