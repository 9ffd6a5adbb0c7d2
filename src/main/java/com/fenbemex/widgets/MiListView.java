/*
 * A transparent, theme-styled ListView with no over-scroll and a custom FastScroller, whose thumb
 * it draws and whose drag gestures it routes through its own touch handling. setFastScrollEnabled
 * creates the scroller and runs setupFastScroller, which loads the themed thumb, builds the
 * preview paint and sizes the scroller. After that, draw, onSizeChanged, onInterceptTouchEvent and
 * onTouchEvent forward to the scroller whenever it is non-null. When fitContent is set, onMeasure
 * sizes the list to its content by measuring up to six adapter items and estimating the rest. The
 * inLayout flag is true during construction and during onLayout, and requestLayout calls made then
 * are dropped.
 */
package com.fenbemex.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.NinePatchDrawable;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;

import libs.AccessibilityUtils;
import libs.DeviceInfo;
import libs.DisplayUtils;
import libs.IconRes;
import libs.FastScroller;
import libs.ListScrollListener;
import libs.UiHelper;
import libs.StringUtils2;
import libs.ThemeUtils;
import libs.ViewInvalidator;

public class MiListView extends ListView {

    /**
     * Null whenever fast scrolling is disabled, and every use checks for that, except
     * setScrollState and setupFastScroller.
     */
    public FastScroller fastScroller;
    public final ListScrollListener scrollListener = new ListScrollListener(this, (byte) 1);
    /**
     * Starts at the minimum list width; onMeasure only ever raises it, through Math.max.
     */
    public int measuredWidth = DisplayUtils.minListWidth;
    /**
     * Starts true so that the many setters in the constructor do not each request a layout; it is
     * cleared once construction is done.
     */
    public boolean inLayout = true;
    public boolean fitContent;
    public int itemLimit;

    public MiListView(Context context) {
        this(context, null);
    }

    public MiListView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MiListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        // Runs the override below, which creates the scroller, hides the standard scrollbar and
        // calls setupFastScroller.
        setFastScrollEnabled(true);
        setDrawSelectorOnTop(false);
        setScrollingCacheEnabled(false);
        setAnimationCacheEnabled(false);
        setCacheColorHint(Color.TRANSPARENT);
        setPadding(0, 0, 0, 0);
        setSelector(android.R.color.transparent);
        setFadingEdgeLength(0);
        setTranscriptMode(TRANSCRIPT_MODE_DISABLED);
        setBackgroundColor(Color.TRANSPARENT);

        // The overridden setDivider also sets the divider height to the drawable's intrinsic
        // height.
        setDivider(ThemeUtils.getDrawable(IconRes.popup_list_divider, true, false));
        AccessibilityUtils.setImportance(this, 0);
        // Replaces the transparent selector set above with the theme's highlight color.
        setSelector(new android.graphics.drawable.ColorDrawable(ThemeUtils.getColor("HIGHLIGHT_POPUP_LIST_ITEM", "#000000")));
        setOnScrollListener(scrollListener);

        // From here on, requestLayout calls reach the superclass again.
        inLayout = false;
        setFocusable(true);

        if (DeviceInfo.supportsFocusHighlight()) {
            UiHelper.disableFocusHighlight(this);
        }
    }

    /**
     * The scroller's alpha field holds the last scroll state. The listener is told only when the
     * state changes, so a repeated value is a no-op. Requires a non-null fastScroller.
     */
    public final void setScrollState(int state) {
        if (state != fastScroller.alpha) {
            fastScroller.alpha = state;
            scrollListener.onScrollStateChanged(MiListView.this, state);
        }
    }

    /**
     * Requires this.fastScroller to be already assigned, as setFastScrollEnabled does before
     * calling it.
     */
    public final void setupFastScroller() {

        FastScroller fastScroller = this.fastScroller;
        Context context = this.getContext();
        Drawable thumbDrawable = ThemeUtils.getDrawable(IconRes.scroll_thumb_list, false, false);

        AbsListView listView = fastScroller.listView;
        AbsListView paddedView = fastScroller.listView;
        if (thumbDrawable != null) {
            // A mutated drawable's constant state produces a separate thumb drawable for the
            // scroller, so changes to it do not reach the theme's shared drawable.
            Drawable.ConstantState constantstate = thumbDrawable.mutate().getConstantState();
            if (constantstate != null) {
                fastScroller.thumbDrawable = constantstate.newDrawable();
                // For a nine-patch, the size is read from the new copy; otherwise it is read from
                // the source drawable.
                if (thumbDrawable instanceof NinePatchDrawable) {
                    fastScroller.thumbWidth = fastScroller.thumbDrawable.getIntrinsicWidth();
                    fastScroller.thumbHeight = fastScroller.thumbDrawable.getIntrinsicHeight();
                } else {
                    fastScroller.thumbWidth = thumbDrawable.getIntrinsicWidth();
                    fastScroller.thumbHeight = thumbDrawable.getIntrinsicHeight();
                }
                fastScroller.pendingShow = true;
            }
        }
        fastScroller.scrolling = true;
        fastScroller.updateSections();
        fastScroller.thumbDiameter = fastScroller.thumbDrawable.getIntrinsicHeight();
        fastScroller.thumbRect = new RectF();
        fastScroller.hideTask = new ViewInvalidator(fastScroller, (byte) 0);
        fastScroller.previewPaint = new Paint(1);
        fastScroller.previewPaint.setTextAlign(android.graphics.Paint.Align.CENTER);
        // The preview text is half the thumb's height; a thumb 48 px tall gives 24 px text.
        fastScroller.previewPaint.setTextSize(fastScroller.thumbDiameter / 2f);
        fastScroller.previewPaint.setColor(ThemeUtils.getColor("TINT_POPUP_BG", "#000000"));

        fastScroller.previewPaint.setStyle(Paint.Style.FILL_AND_STROKE);

        // The size is applied now only if the list already has a positive width and a positive
        // height after vertical padding; otherwise onSizeChanged supplies it later.
        if (listView.getWidth() > 0 && paddedView.getHeight() - (paddedView.getPaddingTop() + paddedView.getPaddingBottom()) > 0) {
            fastScroller.onSizeChanged(listView.getWidth(), paddedView.getHeight() - (paddedView.getPaddingTop() + paddedView.getPaddingBottom()));
        }
        fastScroller.state = 0;
        fastScroller.updateDrawableState();
        // Movement threshold that onTouchEvent uses to tell a thumb drag from a tap.
        fastScroller.touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        fastScroller.alignment = 2;

    }

    @Override
    public final void draw(Canvas canvas) {
        super.draw(canvas);

        // The thumb is drawn after the list content, so it sits on top of the rows.
        if (fastScroller != null) {
            int vOffset = getScrollY();

            // Undoes the vertical scroll offset so that the thumb is drawn in view coordinates.
            if (vOffset != 0) {
                final int saveCount = canvas.save();
                canvas.translate(0, vOffset);
                fastScroller.drawThumb(canvas);
                canvas.restoreToCount(saveCount);
            } else {
                fastScroller.drawThumb(canvas);
            }
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {

        final FastScroller fastScrollerHelper = this.fastScroller;
        if (fastScrollerHelper != null) {

            Runnable dragRunnable = fastScrollerHelper.dragRunnable;
            AbsListView listView = fastScrollerHelper.listView;
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    // A down on the visible thumb records its Y in scale, marks dragging, and
                    // posts the drag runnable for 180 ms later. Up or cancel removes it if it has
                    // not yet run.
                    if (fastScrollerHelper.state > 0 && fastScrollerHelper.isTouchOnThumb(event.getX(), event.getY())) {
                        fastScrollerHelper.scale = event.getY();
                        fastScrollerHelper.dragging = true;
                        listView.postDelayed(dragRunnable, 180);
                    }
                    break;
                case MotionEvent.ACTION_CANCEL:
                case MotionEvent.ACTION_UP:
                    listView.removeCallbacks(dragRunnable);
                    fastScrollerHelper.dragging = false;
                    break;
            }

        }

        return super.onInterceptTouchEvent(event) ? true : false;
    }

    @Override
    public void onLayout(boolean changed, int l, int t, int r, int b) {
        inLayout = true;
        super.onLayout(changed, l, t, r, b);
        inLayout = false;
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if (fitContent) {

            // Sizes the list to its content unless the width is fixed.
            final int widthMode = MeasureSpec.getMode(widthMeasureSpec);
            MeasureSpec.getSize(widthMeasureSpec);

            final int heightMode = MeasureSpec.getMode(heightMeasureSpec);
            final int heightSize = MeasureSpec.getSize(heightMeasureSpec);

            // With an exact width, the superclass's measurement stands unchanged.
            if (widthMode != MeasureSpec.EXACTLY) {
                int maxWidth = 0;
                int maxHeight = 0;

                // Measures at most the first six items.
                final int itemCount = getAdapter() == null ? 0 : Math.min(6, getAdapter().getCount());
                if (itemCount > 0) {
                    View lastChildView = null;
                    int lastViewType = 0;
                    for (int i = 0; i < itemCount; i++) {
                        // The previous child is passed back as convertView when its view type
                        // matches, so an adapter that recycles views can reuse a single view here.
                        final int viewType = getAdapter().getItemViewType(i);
                        final View child = getAdapter().getView(i, viewType == lastViewType ? lastChildView : null, this);
                        lastChildView = child;
                        lastViewType = viewType;
                        if (child != null) {
                            ViewGroup.LayoutParams childLayoutParams = child.getLayoutParams();
                            if (childLayoutParams == null) {
                                childLayoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
                                child.setLayoutParams(childLayoutParams);
                            }

                            final int childWidthSpec = ViewGroup.getChildMeasureSpec(widthMeasureSpec, getPaddingLeft() + getPaddingRight(), childLayoutParams.width);
                            final int childHeightSpec = ViewGroup.getChildMeasureSpec(heightMeasureSpec, getPaddingTop() + getPaddingBottom(), childLayoutParams.height);
                            child.measure(childWidthSpec, childHeightSpec);

                            // Each child's width is padded by three times size10 before the widest
                            // is kept.
                            maxWidth = Math.max(maxWidth, child.getMeasuredWidth() + (DisplayUtils.size10 * 3));

                            maxHeight += child.getMeasuredHeight();
                        }
                    }

                    // Estimates the remaining items from the last measured child.
                    if (lastChildView != null) {
                        // With 20 items, 6 measured and a last child 40 px tall, 14 × 40 = 560 px
                        // is added.
                        maxHeight += (getAdapter().getCount() - itemCount) * lastChildView.getMeasuredHeight();
                    }

                    // Dividers go only between items: 20 items and a 1 px divider add 19 px.
                    maxHeight += ((getAdapter().getCount() - 1) * getDividerHeight());
                }

                maxWidth += getPaddingLeft() + getPaddingRight();
                maxHeight += getPaddingTop() + getPaddingBottom();

                // AT_MOST caps the estimate at the spec size, EXACTLY uses the spec size, and
                // UNSPECIFIED keeps the estimate.
                if (heightMode != MeasureSpec.EXACTLY) {
                    if (heightMode == MeasureSpec.AT_MOST) {
                        maxHeight = Math.min(heightSize, maxHeight);
                    }
                } else {
                    maxHeight = heightSize;
                }

                // The width never shrinks below an earlier measured width or the minimum list
                // width.
                measuredWidth = Math.max(measuredWidth, maxWidth);

                setMeasuredDimension(measuredWidth, maxHeight);
            }
        }

    }

    @Override
    public void onSizeChanged(int w, int h, int ow, int oh) {
        super.onSizeChanged(w, h, ow, oh);
        if (fastScroller != null) {
            fastScroller.onSizeChanged(w, h);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        final FastScroller fastScrollerHelper = this.fastScroller;
        if (fastScrollerHelper != null) {

            final Runnable dragRunnable = fastScrollerHelper.dragRunnable;
            final MiListView listView = fastScrollerHelper.listView;
            // While state is 0, every event goes straight to the normal list handling.
            if (fastScrollerHelper.state != 0) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        if (fastScrollerHelper.isTouchOnThumb(event.getX(), event.getY())) {
                            fastScrollerHelper.scale = event.getY();
                            fastScrollerHelper.dragging = true;
                            listView.postDelayed(dragRunnable, 180);
                        }
                        break;

                    case MotionEvent.ACTION_MOVE:
                        // A drag starts once the finger moves past the slop from the down point.
                        // With a down at 100, a slop of 16 and a move to 120, the distance is 20 >
                        // 16, so the drag starts.
                        if (fastScrollerHelper.dragging && Math.abs(event.getY() - fastScrollerHelper.scale) > fastScrollerHelper.touchSlop) {
                            fastScrollerHelper.setState(3);
                            if (fastScrollerHelper.baseAdapter == null) {
                                fastScrollerHelper.updateSections();
                            }
                            // Keeps parents from taking the gesture, and reports a touch scroll to
                            // the scroll listener.
                            listView.requestDisallowInterceptTouchEvent(true);
                            listView.setScrollState(OnScrollListener.SCROLL_STATE_TOUCH_SCROLL);
                            final MotionEvent ev = MotionEvent.obtain(0, 0, MotionEvent.ACTION_CANCEL, 0f, 0f, 0);
                            if (ev != null) {
                                // This re-enters onTouchEvent with ACTION_CANCEL. That pass
                                // removes the drag runnable and clears dragging, then the
                                // superclass cancels the list's own scrolling.
                                listView.onTouchEvent(ev);
                                ev.recycle();
                            }
                            listView.removeCallbacks(dragRunnable);
                            fastScrollerHelper.dragging = false;
                        }
                        // While state is 3, each move repositions the thumb, and the event is
                        // consumed so the list does not scroll itself.
                        if (fastScrollerHelper.state == 3) {
                            final int y = (int) event.getY();
                            fastScrollerHelper.updateThumbPosition(fastScrollerHelper.scrolling, y);
                            return true;
                        }
                        break;
                    case MotionEvent.ACTION_UP:
                        // An up that arrives while dragging is still set, meaning the finger never
                        // passed the slop, jumps the thumb to the release point.
                        if (fastScrollerHelper.dragging) {
                            fastScrollerHelper.beginDrag();
                            final int y = (int) event.getY();
                            fastScrollerHelper.updateThumbPosition(true, y);
                            fastScrollerHelper.listView.removeCallbacks(fastScrollerHelper.dragRunnable);
                            fastScrollerHelper.dragging = false;
                        }
                        // Ending a drag lets parents intercept again, reports idle, and restarts
                        // the hide task to run 1000 ms after release.
                        if (fastScrollerHelper.state == 3) {
                            listView.requestDisallowInterceptTouchEvent(false);
                            listView.setScrollState(OnScrollListener.SCROLL_STATE_IDLE);
                            fastScrollerHelper.setState(2);
                            Handler handler = fastScrollerHelper.handler;
                            handler.removeCallbacks(fastScrollerHelper.hideTask);
                            handler.postDelayed(fastScrollerHelper.hideTask, 1000);
                            listView.invalidate();
                            return true;
                        }
                        break;
                    case MotionEvent.ACTION_CANCEL:
                        listView.removeCallbacks(dragRunnable);
                        fastScrollerHelper.dragging = false;
                        break;
                }
            }
        }
        return super.onTouchEvent(event);
    }

    @Override
    public final boolean overScrollBy(int deltaX, int deltaY, int scrollX, int scrollY, int scrollRangeX, int scrollRangeY, int maxOverScrollX, int maxOverScrollY, boolean isTouchEvent) {
        // The superclass's over-scroll handling is skipped and false is reported.
        return false;
    }

    @Override
    public final void requestLayout() {
        if (!inLayout) {
            super.requestLayout();
        }
    }

    @Override
    public void setDivider(Drawable divider) {
        super.setDivider(divider);
        // A null divider leaves the previous divider height unchanged.
        if (divider != null) {
            setDividerHeight(divider.getIntrinsicHeight());
        }
    }

    @Override
    public void setFastScrollEnabled(boolean isEnabled) {
        FastScroller fastScroller = this.fastScroller;
        // Enabling when a scroller already exists is a no-op, so setup runs once per enable.
        if (isEnabled) {
            if (fastScroller == null) {
                this.fastScroller = new FastScroller(this);
                setVerticalScrollBarEnabled(false);
                setupFastScroller();
            }
        } else if (fastScroller != null) {
            // The scroller is set to state 0 before being dropped, and the standard scrollbar
            // returns.
            fastScroller.setState(0);
            this.fastScroller = null;
            setVerticalScrollBarEnabled(true);
        }
    }

    public void setScrollbarPosition(int position) {
        // Ignored while fast scrolling is off; setupFastScroller sets the alignment to 2 by
        // default.
        if (fastScroller != null) {
            fastScroller.alignment = position;
        }
    }

}
