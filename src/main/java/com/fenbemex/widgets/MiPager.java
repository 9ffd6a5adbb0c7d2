package com.fenbemex.widgets;

import android.content.Context;
import android.content.res.Configuration;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.Scroller;

import com.fenbemex.AppImpl;
import com.fenbemex.activities.BrowseActivity;

import java.util.ArrayList;

import libs.AppUtils4;
import libs.BaseFileModel;
import libs.BrowseGridView;
import libs.TabChangeListener;

/**
 * The browser's tab pager. Each child is one tab's page, whose first BrowseGridView is the tab's
 * grid. One page fills the width; in dual pane (the dual panel setting, in landscape unless the
 * full dual panel setting is on) two pages stand side by side with dividerWidth between them.
 * The current page is the leftmost shown; the focused page is the one the user works in, in dual
 * pane the left or the right one. A horizontal swipe moves one page; with swipe loop on, a swipe
 * past either end goes round. Swipes and taps that move the focus tell the listeners.
 */
public class MiPager extends ViewGroup {
	/** Width of the gap between the two pages of dual pane. */
	public static int dividerWidth;

	/** Set while a page is being added, so the pages are not laid out half built. */
	public boolean adding;
	/** Set while the user swipes between pages; selecting a tab clears it. */
	public boolean swiping;
	/** The grid of the focused page. */
	public BrowseGridView focusedGrid;
	public TabChangeListener changeStateListener;
	public TabChangeListener stuffListener;
	/** While a drag selection runs in a grid (non-null and not FALSE) swipes are left to it. */
	public Object dragContains;
	/** Where a page was pressed (y: its index) while pressPending; DispatchRunnable kind 1 acts on it after a relayout. */
	public final android.graphics.Point pressPoint = new android.graphics.Point();
	public static boolean pressPending;
	public libs.BrowsePageListener pageListener;

	int currentPage;
	int focusedPage;
	final Scroller scroller;
	final int touchSlop;
	final int minFlingVelocity;
	VelocityTracker velocityTracker;
	float initialX;
	float initialY;
	float lastX;
	boolean dragging;
	boolean unableToDrag;

	public MiPager(Context context) {
		this(context, null);
	}

	public MiPager(Context context, AttributeSet attrs) {
		super(context, attrs);
		scroller = new Scroller(context);
		ViewConfiguration configuration = ViewConfiguration.get(context);
		touchSlop = configuration.getScaledPagingTouchSlop();
		minFlingVelocity = configuration.getScaledMinimumFlingVelocity() * 4;
		dividerWidth = Math.max(1, (int) context.getResources().getDisplayMetrics().density);
	}

	public static boolean isDualPane() {
		if (!AppImpl.storage.isDualPanel()) {
			return false;
		}
		return AppImpl.storage.isFullDualPanel() || AppUtils4.appContext.getResources().getConfiguration().orientation
				== Configuration.ORIENTATION_LANDSCAPE;
	}

	public static boolean isDualPanel() {
		return isDualPane();
	}

	public static boolean isSplit() {
		return isDualPane();
	}

	/** Starts the pager empty at page 0. */
	public void init() {
		currentPage = 0;
		focusedPage = 0;
		focusedGrid = null;
		swiping = false;
		adding = false;
		scroller.abortAnimation();
		scrollTo(0, 0);
	}

	public void setOnChangeStateListener(TabChangeListener listener) {
		changeStateListener = listener;
	}

	public void setStuffListener(TabChangeListener listener) {
		stuffListener = listener;
	}

	public void setDragContains(Object value) {
		dragContains = value;
	}

	public boolean isLocked() {
		return AppImpl.storage.isTabsLocked();
	}

	public boolean isScrolling() {
		return dragging || !scroller.isFinished();
	}

	/** While the pages move sideways, the grids' own scrolls do not move the bars. */
	public boolean isScrollLocked() {
		return isScrolling();
	}

	public int getCount() {
		return getChildCount();
	}

	public int getFocusedPage() {
		return focusedPage;
	}

	public boolean isSecondaryFocused() {
		return isDualPane() && focusedPage == currentPage + 1;
	}

	public BrowseGridView getGrid(int index) {
		if (index < 0 || index >= getChildCount()) {
			return null;
		}
		return findGrid(getChildAt(index));
	}

	static BrowseGridView findGrid(View view) {
		if (view instanceof BrowseGridView) {
			return (BrowseGridView) view;
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				if (group.getChildAt(i) instanceof BrowseGridView) {
					return (BrowseGridView) group.getChildAt(i);
				}
			}
		}
		return null;
	}

	public BrowseGridView[] getGrids() {
		ArrayList<BrowseGridView> grids = new ArrayList<>();
		for (int i = 0; i < getChildCount(); i++) {
			BrowseGridView grid = findGrid(getChildAt(i));
			if (grid != null) {
				grids.add(grid);
			}
		}
		return grids.toArray(new BrowseGridView[0]);
	}

	/** The folder each tab shows, in tab order. */
	public ArrayList getTabUris() {
		ArrayList uris = new ArrayList();
		for (BrowseGridView grid : getGrids()) {
			BaseFileModel adapter = grid.getIAdapter();
			if (adapter != null && adapter.path != null) {
				uris.add(adapter.path);
			}
		}
		return uris;
	}

	/** Left edge on screen and width of the focused page, for the tab indicator; null without pages. */
	public int[] getTabLocation() {
		if (getChildCount() == 0 || getWidth() == 0) {
			return null;
		}
		int pageWidth = pageWidth();
		return new int[]{getLeft() + focusedPage * (pageWidth + gap()) - getScrollX(), pageWidth};
	}

	/** Shows the page; in dual pane the pair that holds it, with the focus on it. */
	public void setCurrentPage(boolean smoothScroll, int index) {
		int count = getChildCount();
		if (count == 0) {
			currentPage = 0;
			focusedPage = 0;
			focusedGrid = null;
			return;
		}
		index = Math.max(0, Math.min(index, count - 1));
		int first = index;
		if (isDualPane() && count > 1) {
			first = index == currentPage || index == currentPage + 1 ? currentPage : index;
			first = Math.min(first, count - 2);
		}
		focusedPage = index;
		focusedGrid = getGrid(index);
		scrollToPage(first, smoothScroll);
		// The tab bar marks the shown page's tab, which becomes its current tab.
		if (stuffListener != null) {
			stuffListener.selectTab(index);
		}
	}

	public void setPage(boolean smoothScroll, int index) {
		setCurrentPage(smoothScroll, index);
	}

	/** Moves the page at from to to; the focus stays on the same page. */
	public void movePage(int from, int to) {
		int count = getChildCount();
		if (from < 0 || to < 0 || from >= count || to >= count || from == to) {
			return;
		}
		View page = getChildAt(from);
		BrowseGridView focused = focusedGrid;
		removeViewAt(from);
		addView(page, to);
		for (int i = 0; i < getChildCount(); i++) {
			if (focused != null && getGrid(i) == focused) {
				focusedPage = i;
				focusedGrid = focused;
			}
		}
	}

	/** Lays the pages out again for a new size or pane mode, with the focused page shown. */
	public void relayout() {
		requestLayout();
		setCurrentPage(false, focusedPage);
	}

	/** The dual pane settings changed: the pages take their new widths. */
	public void updatePanels() {
		relayout();
	}

	@Override
	public void onViewRemoved(View child) {
		super.onViewRemoved(child);
		int count = getChildCount();
		if (count == 0) {
			focusedGrid = null;
			currentPage = 0;
			focusedPage = 0;
			return;
		}
		// The focus stays on its page wherever that page now stands; if it was the page removed,
		// it goes to the page that took its place.
		int index = -1;
		for (int i = 0; i < count && focusedGrid != null; i++) {
			if (getGrid(i) == focusedGrid) {
				index = i;
			}
		}
		focusedPage = index >= 0 ? index : Math.min(focusedPage, count - 1);
		focusedGrid = getGrid(focusedPage);
		currentPage = Math.min(currentPage, Math.max(0, count - (isDualPane() ? 2 : 1)));
	}

	int gap() {
		return isDualPane() ? dividerWidth : 0;
	}

	int pageWidth() {
		int width = getWidth() - getPaddingLeft() - getPaddingRight();
		return isDualPane() ? (width - dividerWidth) / 2 : width;
	}

	int lastFirstPage() {
		return Math.max(0, getChildCount() - (isDualPane() ? 2 : 1));
	}

	void scrollToPage(int first, boolean smoothScroll) {
		currentPage = Math.max(0, Math.min(first, lastFirstPage()));
		int destX = currentPage * (pageWidth() + gap());
		if (smoothScroll && getWidth() > 0) {
			scroller.startScroll(getScrollX(), 0, destX - getScrollX(), 0, 250);
			postInvalidateOnAnimation();
		} else {
			scroller.abortAnimation();
			scrollTo(destX, 0);
		}
		invalidateTabBar();
	}

	/** The tab bar draws its indicator where the focused page stands. */
	void invalidateTabBar() {
		if (getContext() instanceof BrowseActivity) {
			MiTabBar bar = ((BrowseActivity) getContext()).tabBar;
			if (bar != null) {
				bar.invalidate();
			}
		}
	}

	@Override
	public void computeScroll() {
		if (scroller.computeScrollOffset()) {
			scrollTo(scroller.getCurrX(), 0);
			invalidateTabBar();
			postInvalidateOnAnimation();
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		setMeasuredDimension(getDefaultSize(0, widthMeasureSpec), getDefaultSize(0, heightMeasureSpec));
		int width = getMeasuredWidth() - getPaddingLeft() - getPaddingRight();
		int pageWidth = isDualPane() ? (width - dividerWidth) / 2 : width;
		int height = getMeasuredHeight() - getPaddingTop() - getPaddingBottom();
		int widthSpec = MeasureSpec.makeMeasureSpec(Math.max(0, pageWidth), MeasureSpec.EXACTLY);
		int heightSpec = MeasureSpec.makeMeasureSpec(Math.max(0, height), MeasureSpec.EXACTLY);
		for (int i = 0; i < getChildCount(); i++) {
			getChildAt(i).measure(widthSpec, heightSpec);
		}
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		if (adding) {
			return;
		}
		int step = pageWidth() + gap();
		int top = getPaddingTop();
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			int left = getPaddingLeft() + i * step;
			child.layout(left, top, left + child.getMeasuredWidth(), top + child.getMeasuredHeight());
		}
		if (scroller.isFinished() && !dragging) {
			currentPage = Math.min(currentPage, lastFirstPage());
			scrollTo(currentPage * step, 0);
		}
	}

	boolean dragSelecting() {
		return dragContains != null && !Boolean.FALSE.equals(dragContains);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		int action = ev.getActionMasked();
		if (action == MotionEvent.ACTION_DOWN) {
			initialX = lastX = ev.getX();
			initialY = ev.getY();
			dragging = false;
			unableToDrag = false;
			focusPageAt(ev.getX());
			if (!scroller.isFinished()) {
				scroller.abortAnimation();
				dragging = true;
			}
			trackVelocity(ev);
			return dragging;
		}
		if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
			if (!dragging) {
				endTouch();
			}
			return dragging;
		}
		if (action == MotionEvent.ACTION_MOVE && !dragging && !unableToDrag) {
			float dx = Math.abs(ev.getX() - initialX);
			float dy = Math.abs(ev.getY() - initialY);
			if (dragSelecting() || getChildCount() < 2 || dy > touchSlop && dy > dx) {
				unableToDrag = true;
			} else if (dx > touchSlop && dx > dy * 2) {
				startDrag(ev.getX());
			}
		}
		trackVelocity(ev);
		return dragging;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		trackVelocity(ev);
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			initialX = lastX = ev.getX();
			initialY = ev.getY();
			return true;
		case MotionEvent.ACTION_MOVE:
			if (!dragging && !dragSelecting() && getChildCount() > 1
					&& Math.abs(ev.getX() - initialX) > touchSlop) {
				startDrag(ev.getX());
			}
			if (dragging) {
				int step = pageWidth() + gap();
				int maxX = lastFirstPage() * step + step / 3;
				int x = (int) (getScrollX() + lastX - ev.getX());
				scrollTo(Math.max(-step / 3, Math.min(x, maxX)), 0);
				lastX = ev.getX();
				invalidateTabBar();
			}
			return true;
		case MotionEvent.ACTION_UP:
			if (dragging) {
				velocityTracker.computeCurrentVelocity(1000);
				settle((int) velocityTracker.getXVelocity());
			}
			endTouch();
			return true;
		case MotionEvent.ACTION_CANCEL:
			if (dragging) {
				settle(0);
			}
			endTouch();
			return true;
		}
		return true;
	}

	void startDrag(float x) {
		dragging = true;
		swiping = true;
		lastX = x;
		if (getParent() != null) {
			getParent().requestDisallowInterceptTouchEvent(true);
		}
	}

	void trackVelocity(MotionEvent ev) {
		if (velocityTracker == null) {
			velocityTracker = VelocityTracker.obtain();
		}
		velocityTracker.addMovement(ev);
	}

	void endTouch() {
		dragging = false;
		unableToDrag = false;
		if (velocityTracker != null) {
			velocityTracker.recycle();
			velocityTracker = null;
		}
	}

	/** In dual pane a touch in the other page moves the focus there. */
	void focusPageAt(float x) {
		if (!isDualPane() || getChildCount() < 2) {
			return;
		}
		int page = x - getPaddingLeft() < pageWidth() + gap() / 2 ? currentPage : currentPage + 1;
		if (page != focusedPage && page < getChildCount()) {
			focusedPage = page;
			focusedGrid = getGrid(page);
			invalidateTabBar();
			if (stuffListener != null) {
				stuffListener.selectTab(page);
			}
		}
	}

	/** Ends a swipe on the page it points at, or the next one for a fling; loops when set. */
	void settle(int velocity) {
		int step = Math.max(1, pageWidth() + gap());
		int scrollX = getScrollX();
		int last = lastFirstPage();
		int target;
		if (Math.abs(velocity) > minFlingVelocity && Math.abs(lastX - initialX) > touchSlop) {
			target = velocity > 0 ? currentPage - 1 : currentPage + 1;
		} else {
			target = Math.round((float) scrollX / step);
		}
		if (AppImpl.storage.isSwipeLoop() && (scrollX < -step / 4 || scrollX > last * step + step / 4)) {
			target = scrollX < 0 ? last : 0;
		}
		target = Math.max(0, Math.min(target, last));
		int focus = isDualPane() && focusedPage == currentPage + 1 ? target + 1 : target;
		focus = Math.min(focus, getChildCount() - 1);
		scrollToPage(target, true);
		if (focus != focusedPage) {
			focusedPage = focus;
			focusedGrid = getGrid(focus);
			if (changeStateListener != null) {
				changeStateListener.onTabSelected(focus);
			}
		} else {
			swiping = false;
		}
	}
}
