package com.fenbemex.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.HorizontalScrollView;

import libs.AccessibilityUtils;
import libs.EditorScrollListener;
import libs.OnScrollChanged;
import libs.ScrollInfo;
import libs.ScrollListener;
import libs.ScrollTracker;
import libs.StringUtils2;
import libs.ThemeUtils;

/**
 * Horizontal scroller whose scroll changes are relayed to the listeners of a linked vertical
 * MiScrollView.
 */
public class MiHorizontalScrollView extends HorizontalScrollView {

	public OnScrollChanged listener;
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
		StringUtils2.setEdgeColor(this, ThemeUtils.getColor("BG_BAR_MAIN", "#1e88e5"));
	}

	@Override
	public final boolean onInterceptTouchEvent(MotionEvent motionEvent) {
		// While intercep is positive, touches are never taken from children.
		return this.intercep > 0 ? false : super
				.onInterceptTouchEvent(motionEvent);
	}

	@Override
	public final void onScrollChanged(int i, int i2, int i3, int i4) {
		super.onScrollChanged(i, i2, i3, i4);
		if (listener != null) {
			// Forward the horizontal scroll to the linked vertical scroll view's listeners
			MiScrollView view = (MiScrollView) ((ScrollInfo) listener).target;
			int scrollY = view.getScrollY();
			ScrollListener scrollListener = view.scrollListener;
			if (scrollListener != null) {
				((EditorScrollListener) scrollListener).onScrollChanged(i, 0, i3, 0);
			}
			ScrollTracker scrollTracker = view.scrollTracker;
			if (scrollTracker != null) {
				scrollTracker.onScrolled(i, scrollY);
			}
		}
	}

	@Override
	public final boolean onTouchEvent(MotionEvent motionEvent) {
		// While intercep is positive, touches are consumed without scrolling.
		return intercep > 0 ? true : super.onTouchEvent(motionEvent);
	}

	public void setOnScrollChanged(OnScrollChanged onScrollChanged) {
		this.listener = onScrollChanged;
	}
}
