/*
 * A horizontal scroller paired with an MiScrollView. Each horizontal scroll change is forwarded to
 * the paired view's scroll listener and ScrollInfo, together with that view's vertical offset.
 * While intercep is positive, it stops intercepting children's touch events and consumes its own
 * without scrolling.
 */
package com.fenbemex.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.HorizontalScrollView;

import libs.AccessibilityUtils;
import libs.EditorScrollListener;
import libs.ScrollInfo;
import libs.Marker5;
import libs.StringUtils2;
import libs.ThemeUtils;

public class MiHorizontalScrollView extends HorizontalScrollView {

	public MiScrollView listener;
	public int intercep;

	public MiHorizontalScrollView(Context context) {
		this(context, null);
	}

	public MiHorizontalScrollView(Context context, AttributeSet attributeSet) {
		super(context, attributeSet, 0);
		setFadingEdgeLength(0);
		setFillViewport(true);
		setSmoothScrollingEnabled(true);
		setHorizontalScrollBarEnabled(false);
		AccessibilityUtils.configure(this, 0);
		StringUtils2.setEdgeGlowColor(this, ThemeUtils.getColor("BG_BAR_MAIN", "#1e88e5"));
	}

	@Override
	public final boolean onInterceptTouchEvent(MotionEvent motionEvent) {
		// A positive intercep leaves touch events to child views instead of starting a horizontal
		// drag.
		return this.intercep > 0 ? false : super
				.onInterceptTouchEvent(motionEvent);
	}

	@Override
	public final void onScrollChanged(int i, int i2, int i3, int i4) {
		super.onScrollChanged(i, i2, i3, i4);
		if (listener != null) {
			// Forward the horizontal scroll to the linked vertical scroll view's listeners
			MiScrollView view = listener;
			int scrollY = view.getScrollY();
			Marker5 scrollListener = view.onScrollChangedListenerTouch;
			if (scrollListener != null) {
				((EditorScrollListener) scrollListener).onScrollChanged(i, 0, i3, 0);
			}
			ScrollInfo scrollTracker = view.scrollInfo;
			if (scrollTracker != null) {
				scrollTracker.onScroll(i, scrollY);
			}
		}
	}

	@Override
	public final boolean onTouchEvent(MotionEvent motionEvent) {
		// A positive intercep consumes touches without scrolling.
		return intercep > 0 ? true : super.onTouchEvent(motionEvent);
	}

	public void setOnScrollChanged(MiScrollView onScrollChanged) {
		this.listener = onScrollChanged;
	}
}
