/*
 * A single tab in the tab bar. It is a one-line, ellipsized text view that draws a theme indicator
 * strip under itself, a circle indicator while highlighted, and a close cross whenever the host
 * activity's pager holds more than one page. Selecting a tab colors its text, tells the enclosing
 * MiTabBar it is current, and reports its container index to the TabChangeListener. Touch handling
 * separates taps, long clicks that open the drawer's tab menu, mostly vertical moves that start a
 * platform drag with this view as local state, and taps released over the cross, which close the
 * tab. A RippleEffect receives touch events and keeps requesting redraws while its draw call
 * returns true.
 */
package libs;

import android.content.ClipData;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Handler;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenbemex.AppImpl;
import com.fenbemex.activities.BrowseActivity;
import com.fenbemex.widgets.MiTabBar;

public final class TabView extends TextView implements View.OnClickListener, View.OnLongClickListener {
    /**
     * Side of the close cross square in pixels. It also sets the width of the cross's tap area in
     * onTouchEvent.
     */
    public final int crossSize = DisplayUtils.size5 + DisplayUtils.size3;
    public final LinearLayout container;
    public final TabChangeListener tabHost;
    public final int selectedColor;
    public final int unselectedColor;
    public final Paint closePaint;
    /**
     * Ripple drawn under the text. It receives touch events and a synthetic press when focus is
     * gained.
     */
    public final RippleEffect highlight;
    /**
     * While set, onDraw paints the indicator circle vertically centered in the tab.
     */
    public boolean highlighted;
    /**
     * Set by a long click or when a drag starts, and cleared on down, up and cancel. While it is
     * set, moves within the same gesture cannot start another drag.
     */
    public boolean dragStarted;
    public boolean selected;
    /**
     * True from a down event until the touch moves past the touch slop, a long click occurs or a
     * drag starts. Only while it is true does a release over the cross close the tab.
     */
    public boolean tapPending;
    public float downX = 0f;
    public float downY = 0f;
    public final int touchSlop;
    public final CircleState indicator;
    /**
     * Posted on every down event and removed on up, cancel, drag start, or early movement.
     */
    public final ViewRunnable longPressRunnable = new ViewRunnable(this, (byte) 0);
    /**
     * Tap timeout plus 30 ms. It is the delay for longPressRunnable and the hold time after which
     * a small vertical move also counts as a drag.
     */
    public final int longPressTimeout;
    /**
     * Side of the square the indicator circle is drawn in, equal to the horizontal text padding.
     */
    public final int tabSize = DisplayUtils.size10 + DisplayUtils.size5;

    public TabView(Context context, TabChangeListener tabHost, LinearLayout linearLayout, int i, int i2, int i3, int i4) {
        super(context, null, 0);
        this.container = linearLayout;
        this.tabHost = tabHost;
        this.selectedColor = i;
        this.unselectedColor = i2;
        // Ripple color comes from the theme key, with the fallback given here.
        this.highlight = new RippleEffect(new ViewRunnable(this, (byte) 1), ThemeUtils.getColor("HIGHLIGHT_BAR_TAB_BUTTONS", "#000000"), 0);
        setFocusable(true);
        setTypeface(ThemeUtils.typeface);
        setMaxLines(1);
        ViewUtils.setEllipsize(this, TextUtils.TruncateAt.END);
        setMaxWidth(i3);
        setMinWidth(i4);
        setGravity(Gravity.CENTER);
        // Right padding grows by two size5 units when close crosses are enabled, leaving room for
        // the cross. Bottom padding equals the selected indicator's height, so the text sits above
        // the strip.
        setPadding((DisplayUtils.size10 + DisplayUtils.size5), 0, (DisplayUtils.size10 + DisplayUtils.size5) + (AppImpl.settings.isDrawTabClose() ? 2 * DisplayUtils.size5 : 0), ThemeUtils.getTabIndicatorSelected().getIntrinsicHeight());
        setTextSize(TypedValue.COMPLEX_UNIT_PX, DisplayUtils.mediumTextSize);
        // -1 for both sizes is MATCH_PARENT, filling the enclosing frame.
        setLayoutParams(new FrameLayout.LayoutParams(-1, -1, Gravity.CENTER));
        setOnClickListener(this);
        setOnLongClickListener(this);
        this.indicator = new CircleState(false);
        this.indicator.setColors(0, this.selectedColor, this.selectedColor);
        // Sizes are derived from tabSize: tabSize / 2.4, then tabSize twice. For example, 30 px
        // gives 12.5, 30 and 30.
        this.indicator.setSize((float) this.tabSize / 2.4f, this.tabSize, this.tabSize);
        float strokeWidth = DisplayUtils.size2;
        this.indicator.progressPaint.setStrokeWidth(strokeWidth);
        this.indicator.trackPaint.setStrokeWidth(strokeWidth);
        // Flag 1 is ANTI_ALIAS_FLAG, which smooths the diagonal cross lines.
        Paint paint = new Paint(1);
        this.closePaint = paint;
        paint.setStrokeWidth((float) DisplayUtils.size2);
        this.closePaint.setColor(i2);
        this.touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        this.longPressTimeout = ViewConfiguration.getTapTimeout() + 30;
        ViewUtils.setBackground(this, ThemeUtils.getTabBackground(false));
    }

    public int getTabIndex() {
        // Position among the container's children; -1 once the view has been removed.
        return this.container.indexOfChild(this);
    }

    public String getTitle() {
        return "" + getText();
    }

    public void setTabText(String str) {
        // Compared before setText so the old text is used. A null title never counts as a change.
        boolean changed = str != null && !str.equals("" + getText());
        setText(str);
        if (changed && this.selected) {
            MiTabBar tabParent = getTabParent();
            int tabIndex = getTabIndex();
            ViewGroup tabsLayout = tabParent.tabContainer;
            if (tabsLayout != null) {
                View childAt = tabsLayout.getChildAt(tabIndex);
                if (childAt != null) {
                    Handler handler = tabParent.tabHandler;
                    // Dropping pending work before posting means rapid title changes collapse into
                    // one scroll runnable, run 50 ms after the last change.
                    handler.removeCallbacksAndMessages(null);
                    handler.postDelayed(new TabScrollRunnable(tabParent, childAt, (byte) 0), 50L);
                }
            }
        }
    }

    public final void selectAndNotify() {
        // Marks the tab selected before the listener is told, so the tab bar already treats it as
        // current.
        select();
        TabChangeListener host = this.tabHost;
        if (host != null) {
            host.onTabSelected(getTabIndex());
        }
    }

    public final void select() {
        this.selected = true;
        invalidate();
        setTextColor(this.selectedColor);
        getTabParent().setCurrentTab(this);
    }

    @Override
    public final void onClick(View view) {
        selectAndNotify();
    }

    @Override
    public final boolean onLongClick(View view) {
        // Marking the gesture as dragged stops a later move from starting a drag, and clearing
        // tapPending stops the release from closing the tab.
        this.dragStarted = true;
        this.tapPending = false;
        TabChangeListener host = this.tabHost;
        if (host == null) {
            // Without a host the long click is reported as unhandled.
            return false;
        }
        int tabIndex = getTabIndex();
        BrowseDrawerController drawerController = host.activity.drawer;
        if (drawerController != null) {
            drawerController.showTabMenu(tabIndex, this, false);
        }
        return true;
    }

    private MiTabBar getTabParent() {
        // Assumes the container sits two levels inside a MiTabBar; any other layout throws
        // ClassCastException here.
        return (MiTabBar) ((View) this.container.getParent()).getParent();
    }

    @Override
    public final void draw(Canvas canvas) {
        int width = getWidth();
        int height = getHeight();
        // The ripple is drawn before super.draw, so it appears beneath the background text. A true
        // result means it is still animating.
        if (this.highlight.draw(canvas, width, height)) {
            invalidate();
        }
        super.draw(canvas);
    }

    @Override
    public final void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Both indicator strips are pinned to the bottom edge, spanning the full width at their
        // own intrinsic height, and are skipped when the theme supplies none.
        if (this.selected) {
            if (ThemeUtils.getTabIndicatorSelected() != null) {
                int intrinsicHeight = ThemeUtils.getTabIndicatorSelected().getIntrinsicHeight();
                ThemeUtils.getTabIndicatorSelected().setBounds(0, getHeight() - intrinsicHeight, getWidth(), getHeight());
                ThemeUtils.getTabIndicatorSelected().draw(canvas);
            }
        } else if (ThemeUtils.getTabIndicatorDefault() != null) {
            int intrinsicHeight2 = ThemeUtils.getTabIndicatorDefault().getIntrinsicHeight();
            ThemeUtils.getTabIndicatorDefault().setBounds(0, getHeight() - intrinsicHeight2, getWidth(), getHeight());
            ThemeUtils.getTabIndicatorDefault().draw(canvas);
        }
        if (this.highlighted) {
            canvas.save();
            // Centers the circle vertically. For example, height 48 and tabSize 30 shift it down
            // by 9.
            canvas.translate(0.0f, ((float) (getHeight() - this.tabSize)) / 2.0f);
            if (this.indicator.draw(canvas)) {
                invalidate();
            }
            canvas.restore();
        }
        // Close cross, only drawn while more than one tab is open
        if (AppImpl.settings.isDrawTabClose() && this.tabHost != null) {
            BrowseActivity activity = this.tabHost.activity;
            ViewGroup tabPages = activity.pager;
            // The cross only appears when the activity's pager has more than one child page. The
            // same test guards closing in onTouchEvent.
            if ((tabPages != null ? tabPages.getChildCount() : 0) > 1) {
                Paint paint = this.closePaint;
                paint.setColor(this.selected ? this.selectedColor : this.unselectedColor);
                // Cross box example: with height 48, crossSize 20, sizeTiny 2, width 200, size5 10
                // and size2 4, the top is 12 and the right edge is 186. The lines then run corner
                // to corner over x 166 to 186 and y 12 to 32.
                int height = (getHeight() - this.crossSize) / 2;
                int tiny = height - DisplayUtils.sizeTiny;
                int width = getWidth() - DisplayUtils.size5;
                int size2 = DisplayUtils.size2;
                int i = width - size2;
                int i2 = this.crossSize;
                int i3 = tiny + i2;
                canvas.drawLine((float) (i - i2), (float) tiny, (float) i, (float) i3, paint);
                canvas.drawLine((float) (i - this.crossSize), (float) i3, (float) i, (float) tiny, paint);
            }
        }
    }

    @Override
    public final void onFocusChanged(boolean z, int i, Rect rect) {
        super.onFocusChanged(z, i, rect);
        if (z) {
            // Action 0 is ACTION_DOWN. A synthetic press at the center shows the ripple when focus
            // arrives by keyboard or D-pad.
            MotionEvent down = MotionEvent.obtain(0, 0, 0, getWidth() / 2.0f, getHeight() / 2.0f, 0);
            this.highlight.onTouch(down);
            down.recycle();
        }
    }

    @Override
    public final boolean onKeyDown(int i, KeyEvent keyEvent) {
        // Key 20 is KEYCODE_DPAD_DOWN. It moves focus into the current grid and is consumed even
        // without a host.
        if (i != 20) {
            return super.onKeyDown(i, keyEvent);
        }
        TabChangeListener host = this.tabHost;
        if (host != null) {
            host.activity.getCurrentGrid().requestFocus();
        }
        return true;
    }

    @Override
    public final boolean onTouchEvent(MotionEvent motionEvent) {
        // Action 0 is ACTION_DOWN. Raw screen coordinates from the down event are the reference
        // point for all later movement checks.
        if (motionEvent.getAction() == 0) {
            this.downX = motionEvent.getRawX();
            this.downY = motionEvent.getRawY();
            this.dragStarted = false;
            this.tapPending = true;
            postDelayed(this.longPressRunnable, (long) this.longPressTimeout);
        } else if (motionEvent.getAction() == 2) {
            float rawX = motionEvent.getRawX() - this.downX;
            float rawY = motionEvent.getRawY() - this.downY;
            float f = (float) this.touchSlop;
            if (Math.abs(rawY) > f || Math.abs(rawX) > f) {
                this.tapPending = false;
                long eventTime = motionEvent.getEventTime() - motionEvent.getDownTime();
                if (!this.dragStarted && AppImpl.settings.isDragAndDrop() && FeatureFlags2.isDragSupported()) {
                    // Starts a drag when vertical movement is more than half the horizontal, or
                    // when the press has been held past the timeout and the vertical movement
                    // exceeds a third of the slop. For example, with slop 24: dx 30 and dy 20 give
                    // 40 > 30, which drags. With dx 60 and dy 10, a drag starts only after the
                    // timeout, since 10 > 8.
                    if ((2.0f * Math.abs(rawY) > Math.abs(rawX)) || (eventTime >= ((long) this.longPressTimeout) && Math.abs(rawY) > f / 3.0f)) {
                        this.dragStarted = true;
                        this.tapPending = false;
                        cancelLongPress();
                        removeCallbacks(this.longPressRunnable);
                        // Stops the parent from intercepting the rest of the gesture once the drag
                        // begins.
                        if (getParent() != null) {
                            getParent().requestDisallowInterceptTouchEvent(true);
                        }
                        ClipData newPlainText = ClipData.newPlainText("tab", "");
                        DragShadowBuilder dragShadowBuilder = new DragShadowBuilder(this);
                        // Uses DragCompat when full drag and drop is supported, falls back to the
                        // older startDrag when only dragging is supported, and otherwise starts
                        // nothing. This view is passed as the drag's local state.
                        boolean started = !FeatureFlags2.isDragAndDropSupported() ? FeatureFlags2.isDragSupported() ? startDrag(newPlainText, dragShadowBuilder, this, 0) : false : DragCompat.startDragAndDrop(this, newPlainText, dragShadowBuilder, this);
                        if (started) {
                            return true;
                        }
                    } else if (Math.abs(rawX) > Math.abs(rawY)) {
                        removeCallbacks(this.longPressRunnable);
                        if (getParent() != null) {
                            getParent().requestDisallowInterceptTouchEvent(false);
                        }
                    }
                }
                // Movement before the timeout cancels the pending long press. After the timeout,
                // the runnable may already have run.
                if (eventTime < ((long) this.longPressTimeout)) {
                    removeCallbacks(this.longPressRunnable);
                }
                cancelLongPress();
            }
        } else if (motionEvent.getAction() == 1 || motionEvent.getAction() == 3) {
            this.dragStarted = false;
            removeCallbacks(this.longPressRunnable);
        }
        // A tap released over the close cross closes the tab
        if (motionEvent.getAction() == 1 && this.tapPending && AppImpl.settings.isDrawTabClose() && motionEvent.getX() >= ((float) getWidth()) - ((float) this.crossSize) - (((float) DisplayUtils.size5) * 2.0f) && motionEvent.getX() <= ((float) getWidth()) && motionEvent.getY() >= 0.0f && motionEvent.getY() <= ((float) getHeight()) && this.tabHost != null) {
            // The cross tap area spans from width - crossSize - 2 * size5 to the right edge, over
            // the full height. For example, width 200, crossSize 20 and size5 10 accept x from
            // 160.
            BrowseActivity activity = this.tabHost.activity;
            ViewGroup tabPages = activity.pager;
            if ((tabPages != null ? tabPages.getChildCount() : 0) > 1) {
                activity.closeTab(getTabIndex());
            }
        }
        // Reached for every event except a successfully started drag, which returns early. super
        // then performs the click and long-click detection.
        this.highlight.onTouch(motionEvent);
        return super.onTouchEvent(motionEvent);
    }
}
