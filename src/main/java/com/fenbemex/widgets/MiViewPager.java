package com.fenbemex.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.FocusFinder;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.Scroller;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import libs.ConverterPair;
import libs.CursorObserver;
import libs.DeviceInfo;
import libs.DispatchRunnable;
import libs.EaseOutQuintInterpolator2;
import libs.Api26Calls;
import libs.Collectors;
import libs.PagerAutofillCompat;
import libs.PagerLayoutParams;
import libs.SortComparator2;
import libs.StateListener;
import libs.ValueHolder4;
import libs.ViewPagerAdapter;
import libs.WindowInsetsHandler;

/**
 * Pager that shows the pages of a ViewPagerAdapter side by side and swipes between them. The
 * adapter's pages around the current one are kept; each takes getPageWidth() of the width.
 * Listeners hear onModeChanged for a new page, onStateChanged for the scroll state (0 idle,
 * 1 dragging, 2 settling) and reset while the pages scroll. A locked pager takes no swipes.
 * The scroller is the field Tau, which a slider swaps to change the scroll duration.
 */
public class MiViewPager extends ViewGroup {
	public static final int[] LAYOUT_ATTRS = {android.R.attr.layout_gravity};
	public static final int[] viewAttrs = LAYOUT_ATTRS;
	static final Comparator COMPARATOR = new SortComparator2((byte) 7);
	static final Comparator POSITION_COMPARATOR = (a, b) -> {
		PagerLayoutParams la = (PagerLayoutParams) ((View) a).getLayoutParams();
		PagerLayoutParams lb = (PagerLayoutParams) ((View) b).getLayoutParams();
		return la.isDecor != lb.isDecor ? (la.isDecor ? 1 : -1) : la.position - lb.position;
	};
	static final int MAX_SETTLE_DURATION = 600;
	static final int MIN_DISTANCE_FOR_FLING = 25;
	static final int MIN_FLING_VELOCITY = 400;

	public final ArrayList<ValueHolder4> items = new ArrayList<>();
	final ValueHolder4 tempItem = new ValueHolder4();
	ViewPagerAdapter adapter;
	/** The current page. */
	public int selectedIndex;
	/** The page to show once the next adapter is set; -1 for none. */
	public int mode = -1;
	Scroller Tau;
	boolean isScrollStarted = true;
	CursorObserver observer;
	int pageMargin;
	float firstOffset = -Float.MAX_VALUE;
	float lastOffset = Float.MAX_VALUE;
	int offscreenLimit = 1;
	boolean inLayout;
	boolean populatePending;
	boolean isBeingDragged;
	boolean isUnableToDrag;
	int touchSlop;
	float lastMotionX;
	float lastMotionY;
	float initialMotionX;
	float initialMotionY;
	int activePointerId = -1;
	VelocityTracker velocityTracker;
	int minimumVelocity;
	int maximumVelocity;
	int flingDistance;
	int closeEnough;
	public boolean firstLayout = true;
	/** While true the pager takes no swipes; pages change only when set. */
	public boolean locked;
	/** The view of the first page built; the adapters set it. */
	public View currentView;
	final ArrayList<StateListener> listeners = new ArrayList<>();
	public Collectors pageTransformer;
	/** 0 draws children in order, 1 by page position, 2 by page position reversed. */
	public int drawingOrder;
	ArrayList<View> drawingOrderedChildren;
	int scrollState;
	final Runnable endScrollRunnable = new DispatchRunnable(this, (byte) 6);

	public MiViewPager(Context context) {
		this(context, null);
	}

	public MiViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
		setWillNotDraw(false);
		setDescendantFocusability(FOCUS_AFTER_DESCENDANTS);
		setFocusable(true);
		Tau = new Scroller(context, new EaseOutQuintInterpolator2());
		ViewConfiguration configuration = ViewConfiguration.get(context);
		float density = context.getResources().getDisplayMetrics().density;
		touchSlop = configuration.getScaledPagingTouchSlop();
		minimumVelocity = (int) (MIN_FLING_VELOCITY * density);
		maximumVelocity = configuration.getScaledMaximumFlingVelocity();
		flingDistance = (int) (MIN_DISTANCE_FOR_FLING * density);
		closeEnough = (int) (2 * density);
		setOnApplyWindowInsetsListener(new WindowInsetsHandler(this, new ConverterPair(this)));
		if (DeviceInfo.sdkInt() >= 26) {
			PagerAutofillCompat.excludeFromAutofill(this);
			Api26Calls.disablePagerFocusHighlight(this);
		}
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		firstLayout = true;
	}

	@Override
	protected void onDetachedFromWindow() {
		removeCallbacks(endScrollRunnable);
		if (Tau != null && !Tau.isFinished()) {
			Tau.abortAnimation();
		}
		super.onDetachedFromWindow();
	}

	public void addPageListener(StateListener listener) {
		listeners.add(listener);
	}

	public void addStateListener(StateListener listener) {
		addPageListener(listener);
	}

	public void addListener(StateListener listener) {
		addPageListener(listener);
	}

	public void setLocked(boolean locked) {
		this.locked = locked;
	}

	public void setChildrenDrawingOrderEnabledCompat(boolean enabled) {
		setChildrenDrawingOrderEnabled(enabled);
	}

	public ViewPagerAdapter getAdapter() {
		return adapter;
	}

	/** Drops the pages of the old adapter and shows the new one at the page in mode, if set. */
	public void setAdapter(ViewPagerAdapter newAdapter) {
		if (adapter != null) {
			adapter.setDataSetObserver(null);
			for (ValueHolder4 ii : items) {
				adapter.destroyItem(this, ii.position, ii.object);
			}
			adapter.finishUpdate();
			items.clear();
			for (int i = getChildCount() - 1; i >= 0; i--) {
				if (!((PagerLayoutParams) getChildAt(i).getLayoutParams()).isDecor) {
					removeViewAt(i);
				}
			}
			selectedIndex = 0;
			scrollTo(0, 0);
		}
		adapter = newAdapter;
		if (newAdapter != null) {
			if (observer == null) {
				observer = new CursorObserver(this, (byte) 1);
			}
			newAdapter.setDataSetObserver(observer);
			populatePending = false;
			boolean wasFirstLayout = firstLayout;
			firstLayout = true;
			if (mode >= 0) {
				setCurrentItemInternal(mode, false, true, 0);
				mode = -1;
			} else if (!wasFirstLayout) {
				populate();
			} else {
				requestLayout();
			}
		}
	}

	public int getCurrentItem() {
		return selectedIndex;
	}

	public void setCurrentItem(int item) {
		populatePending = false;
		setCurrentItemInternal(item, !firstLayout, false, 0);
	}

	public void setCurrentPage(boolean smoothScroll, int item) {
		populatePending = false;
		setCurrentItemInternal(item, smoothScroll, false, 0);
	}

	public void setCurrentItemAnimated(boolean smoothScroll, int item) {
		setCurrentPage(smoothScroll, item);
	}

	public void selectPage(boolean smoothScroll, int item) {
		setCurrentPage(smoothScroll, item);
	}

	public void setPage(boolean smoothScroll, int item) {
		setCurrentPage(smoothScroll, item);
	}

	public void goToPage(boolean smoothScroll, int item) {
		setCurrentPage(smoothScroll, item);
	}

	void setCurrentItemInternal(int item, boolean smoothScroll, boolean always, int velocity) {
		if (adapter == null || adapter.getCount() <= 0) {
			return;
		}
		if (!always && selectedIndex == item && items.size() != 0) {
			return;
		}
		item = Math.max(0, Math.min(item, adapter.getCount() - 1));
		if (item > selectedIndex + offscreenLimit || item < selectedIndex - offscreenLimit) {
			for (ValueHolder4 ii : items) {
				ii.scrolling = true;
			}
		}
		boolean dispatchSelected = selectedIndex != item;
		if (firstLayout) {
			selectedIndex = item;
			if (dispatchSelected) {
				dispatchOnPageSelected(item);
			}
			requestLayout();
		} else {
			populate(item);
			scrollToItem(item, smoothScroll, velocity, dispatchSelected);
		}
	}

	void scrollToItem(int item, boolean smoothScroll, int velocity, boolean dispatchSelected) {
		ValueHolder4 curInfo = infoForPosition(item);
		int destX = 0;
		if (curInfo != null) {
			destX = (int) (getClientWidth() * Math.max(firstOffset, Math.min(curInfo.offset, lastOffset)));
		}
		if (smoothScroll) {
			smoothScrollTo(destX, velocity);
			if (dispatchSelected) {
				dispatchOnPageSelected(item);
			}
		} else {
			if (dispatchSelected) {
				dispatchOnPageSelected(item);
			}
			completeScroll(false);
			scrollTo(destX, 0);
			pageScrolled(destX);
		}
	}

	void dispatchOnPageSelected(int position) {
		for (int i = 0; i < listeners.size(); i++) {
			listeners.get(i).onModeChanged(position);
		}
	}

	void setScrollState(int newState) {
		if (scrollState == newState) {
			return;
		}
		scrollState = newState;
		if (pageTransformer != null) {
			int layerType = newState != 0 ? LAYER_TYPE_HARDWARE : LAYER_TYPE_NONE;
			for (int i = 0; i < getChildCount(); i++) {
				getChildAt(i).setLayerType(layerType, null);
			}
		}
		for (int i = 0; i < listeners.size(); i++) {
			listeners.get(i).onStateChanged(newState);
		}
	}

	public void setPageMargin(int margin) {
		int oldMargin = pageMargin;
		pageMargin = margin;
		int width = getWidth();
		recomputeScrollPosition(width, width, margin, oldMargin);
		requestLayout();
	}

	int getClientWidth() {
		return getMeasuredWidth() - getPaddingLeft() - getPaddingRight();
	}

	void smoothScrollTo(int x, int velocity) {
		if (getChildCount() == 0) {
			return;
		}
		int sx;
		if (Tau != null && !Tau.isFinished()) {
			sx = isScrollStarted ? Tau.getCurrX() : Tau.getStartX();
			Tau.abortAnimation();
		} else {
			sx = getScrollX();
		}
		int sy = getScrollY();
		int dx = x - sx;
		if (dx == 0 && sy == 0) {
			completeScroll(false);
			populate();
			setScrollState(0);
			return;
		}
		setScrollState(2);
		int width = getClientWidth();
		int halfWidth = width / 2;
		float distanceRatio = Math.min(1f, 1.0f * Math.abs(dx) / Math.max(1, width));
		float distance = halfWidth + halfWidth * (float) Math.sin((distanceRatio - 0.5f) * 0.47123894f);
		int duration;
		velocity = Math.abs(velocity);
		if (velocity > 0) {
			duration = 4 * Math.round(1000 * Math.abs(distance / velocity));
		} else {
			float pageWidth = width * adapter.getPageWidth();
			duration = (int) ((Math.abs(dx) / (pageWidth + pageMargin) + 1) * 100);
		}
		duration = Math.min(duration, MAX_SETTLE_DURATION);
		isScrollStarted = false;
		Tau.startScroll(sx, sy, dx, -sy, duration);
		postInvalidateOnAnimation();
	}

	ValueHolder4 addNewItem(int position, int index) {
		ValueHolder4 ii = new ValueHolder4();
		ii.position = position;
		ii.object = adapter.instantiateItem(this, position);
		ii.widthFactor = adapter.getPageWidth();
		if (index < 0 || index >= items.size()) {
			items.add(ii);
		} else {
			items.add(index, ii);
		}
		return ii;
	}

	/** Called by the adapter's observer: pages that moved or went are placed again. */
	public void dataSetChanged() {
		int adapterCount = adapter.getCount();
		boolean needPopulate = items.size() < offscreenLimit * 2 + 1 && items.size() < adapterCount;
		int newCurrItem = selectedIndex;
		boolean isUpdating = false;
		for (int i = 0; i < items.size(); i++) {
			ValueHolder4 ii = items.get(i);
			int newPos = adapter.getItemPosition();
			if (newPos == -1) {
				continue;
			}
			if (newPos == -2) {
				items.remove(i);
				i--;
				isUpdating = true;
				adapter.destroyItem(this, ii.position, ii.object);
				needPopulate = true;
				if (selectedIndex == ii.position) {
					newCurrItem = Math.max(0, Math.min(selectedIndex, adapterCount - 1));
				}
				continue;
			}
			if (ii.position != newPos) {
				if (ii.position == selectedIndex) {
					newCurrItem = newPos;
				}
				ii.position = newPos;
				needPopulate = true;
			}
		}
		if (isUpdating) {
			adapter.finishUpdate();
		}
		Collections.sort(items, COMPARATOR);
		if (needPopulate) {
			for (int i = 0; i < getChildCount(); i++) {
				PagerLayoutParams lp = (PagerLayoutParams) getChildAt(i).getLayoutParams();
				if (!lp.isDecor) {
					lp.weight = 0.0f;
				}
			}
			setCurrentItemInternal(newCurrItem, false, true, 0);
			requestLayout();
		}
	}

	/** Places the pages again around the current one. */
	public void refreshPages() {
		populate();
	}

	/** Ends a scroll: the state turns idle and the pages are placed again. */
	public void reload() {
		setScrollState(0);
		populate();
	}

	void populate() {
		populate(selectedIndex);
	}

	void populate(int newCurrentItem) {
		ValueHolder4 oldCurInfo = null;
		if (selectedIndex != newCurrentItem) {
			oldCurInfo = infoForPosition(selectedIndex);
			selectedIndex = newCurrentItem;
		}
		if (adapter == null || populatePending || getWindowToken() == null) {
			sortChildDrawingOrder();
			return;
		}
		int startPos = Math.max(0, selectedIndex - offscreenLimit);
		int count = adapter.getCount();
		int endPos = Math.min(count - 1, selectedIndex + offscreenLimit);
		int curIndex;
		ValueHolder4 curInfo = null;
		for (curIndex = 0; curIndex < items.size(); curIndex++) {
			ValueHolder4 ii = items.get(curIndex);
			if (ii.position >= selectedIndex) {
				if (ii.position == selectedIndex) {
					curInfo = ii;
				}
				break;
			}
		}
		if (curInfo == null && count > 0) {
			curInfo = addNewItem(selectedIndex, curIndex);
		}
		if (curInfo != null) {
			float extraWidthLeft = 0.f;
			int itemIndex = curIndex - 1;
			ValueHolder4 ii = itemIndex >= 0 ? items.get(itemIndex) : null;
			int clientWidth = getClientWidth();
			float leftWidthNeeded = clientWidth <= 0 ? 0 : 2.f - curInfo.widthFactor + (float) getPaddingLeft() / clientWidth;
			for (int pos = selectedIndex - 1; pos >= 0; pos--) {
				if (extraWidthLeft >= leftWidthNeeded && pos < startPos) {
					if (ii == null) {
						break;
					}
					if (pos == ii.position && !ii.scrolling) {
						items.remove(itemIndex);
						adapter.destroyItem(this, pos, ii.object);
						itemIndex--;
						curIndex--;
						ii = itemIndex >= 0 ? items.get(itemIndex) : null;
					}
				} else if (ii != null && pos == ii.position) {
					extraWidthLeft += ii.widthFactor;
					itemIndex--;
					ii = itemIndex >= 0 ? items.get(itemIndex) : null;
				} else {
					ii = addNewItem(pos, itemIndex + 1);
					extraWidthLeft += ii.widthFactor;
					curIndex++;
					ii = itemIndex >= 0 ? items.get(itemIndex) : null;
				}
			}
			float extraWidthRight = curInfo.widthFactor;
			itemIndex = curIndex + 1;
			if (extraWidthRight < 2.f) {
				ii = itemIndex < items.size() ? items.get(itemIndex) : null;
				float rightWidthNeeded = clientWidth <= 0 ? 0 : (float) getPaddingRight() / clientWidth + 2.f;
				for (int pos = selectedIndex + 1; pos < count; pos++) {
					if (extraWidthRight >= rightWidthNeeded && pos > endPos) {
						if (ii == null) {
							break;
						}
						if (pos == ii.position && !ii.scrolling) {
							items.remove(itemIndex);
							adapter.destroyItem(this, pos, ii.object);
							ii = itemIndex < items.size() ? items.get(itemIndex) : null;
						}
					} else if (ii != null && pos == ii.position) {
						extraWidthRight += ii.widthFactor;
						itemIndex++;
						ii = itemIndex < items.size() ? items.get(itemIndex) : null;
					} else {
						ii = addNewItem(pos, itemIndex);
						itemIndex++;
						extraWidthRight += ii.widthFactor;
						ii = itemIndex < items.size() ? items.get(itemIndex) : null;
					}
				}
			}
			calculatePageOffsets(curInfo, curIndex, oldCurInfo);
		}
		adapter.finishUpdate();
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			PagerLayoutParams lp = (PagerLayoutParams) child.getLayoutParams();
			lp.childIndex = i;
			ValueHolder4 ii;
			if (!lp.isDecor && (ii = infoForChild(child)) != null) {
				if (lp.weight == 0.f) {
					lp.weight = ii.widthFactor;
				}
				lp.position = ii.position;
			}
		}
		sortChildDrawingOrder();
		if (hasFocus()) {
			View focused = findFocus();
			ValueHolder4 ii = focused != null ? infoForAnyChild(focused) : null;
			if (ii == null || ii.position != selectedIndex) {
				for (int i = 0; i < getChildCount(); i++) {
					View child = getChildAt(i);
					ii = infoForChild(child);
					if (ii != null && ii.position == selectedIndex && child.requestFocus(FOCUS_FORWARD)) {
						break;
					}
				}
			}
		}
	}

	void sortChildDrawingOrder() {
		if (drawingOrder != 0) {
			if (drawingOrderedChildren == null) {
				drawingOrderedChildren = new ArrayList<>();
			} else {
				drawingOrderedChildren.clear();
			}
			for (int i = 0; i < getChildCount(); i++) {
				drawingOrderedChildren.add(getChildAt(i));
			}
			Collections.sort(drawingOrderedChildren, POSITION_COMPARATOR);
		}
	}

	@Override
	protected int getChildDrawingOrder(int childCount, int i) {
		if (drawingOrder == 0 || drawingOrderedChildren == null || drawingOrderedChildren.size() != childCount) {
			return i;
		}
		int index = drawingOrder == 2 ? childCount - 1 - i : i;
		return ((PagerLayoutParams) drawingOrderedChildren.get(index).getLayoutParams()).childIndex;
	}

	void calculatePageOffsets(ValueHolder4 curInfo, int curIndex, ValueHolder4 oldCurInfo) {
		int count = adapter.getCount();
		int width = getClientWidth();
		float marginOffset = width > 0 ? (float) pageMargin / width : 0;
		if (oldCurInfo != null) {
			int oldCurPosition = oldCurInfo.position;
			if (oldCurPosition < curInfo.position) {
				int itemIndex = 0;
				float offset = oldCurInfo.offset + oldCurInfo.widthFactor + marginOffset;
				for (int pos = oldCurPosition + 1; pos <= curInfo.position && itemIndex < items.size(); pos++) {
					ValueHolder4 ii = items.get(itemIndex);
					while (pos > ii.position && itemIndex < items.size() - 1) {
						itemIndex++;
						ii = items.get(itemIndex);
					}
					while (pos < ii.position) {
						offset += adapter.getPageWidth() + marginOffset;
						pos++;
					}
					ii.offset = offset;
					offset += ii.widthFactor + marginOffset;
				}
			} else if (oldCurPosition > curInfo.position) {
				int itemIndex = items.size() - 1;
				float offset = oldCurInfo.offset;
				for (int pos = oldCurPosition - 1; pos >= curInfo.position && itemIndex >= 0; pos--) {
					ValueHolder4 ii = items.get(itemIndex);
					while (pos < ii.position && itemIndex > 0) {
						itemIndex--;
						ii = items.get(itemIndex);
					}
					while (pos > ii.position) {
						offset -= adapter.getPageWidth() + marginOffset;
						pos--;
					}
					offset -= ii.widthFactor + marginOffset;
					ii.offset = offset;
				}
			}
		}
		int itemCount = items.size();
		float offset = curInfo.offset;
		int pos = curInfo.position - 1;
		firstOffset = curInfo.position == 0 ? curInfo.offset : -Float.MAX_VALUE;
		lastOffset = curInfo.position == count - 1 ? curInfo.offset + curInfo.widthFactor - 1 : Float.MAX_VALUE;
		for (int i = curIndex - 1; i >= 0; i--, pos--) {
			ValueHolder4 ii = items.get(i);
			while (pos > ii.position) {
				offset -= adapter.getPageWidth() + marginOffset;
				pos--;
			}
			offset -= ii.widthFactor + marginOffset;
			ii.offset = offset;
			if (ii.position == 0) {
				firstOffset = offset;
			}
		}
		offset = curInfo.offset + curInfo.widthFactor + marginOffset;
		pos = curInfo.position + 1;
		for (int i = curIndex + 1; i < itemCount; i++, pos++) {
			ValueHolder4 ii = items.get(i);
			while (pos < ii.position) {
				offset += adapter.getPageWidth() + marginOffset;
				pos++;
			}
			if (ii.position == count - 1) {
				lastOffset = offset + ii.widthFactor - 1;
			}
			ii.offset = offset;
			offset += ii.widthFactor + marginOffset;
		}
	}

	ValueHolder4 infoForChild(View child) {
		for (int i = 0; i < items.size(); i++) {
			ValueHolder4 ii = items.get(i);
			if (ii.object != null && adapter.isViewFromObject(child, ii.object)) {
				return ii;
			}
		}
		return null;
	}

	ValueHolder4 infoForAnyChild(View child) {
		ViewParent parent;
		while ((parent = child.getParent()) != this) {
			if (!(parent instanceof View)) {
				return null;
			}
			child = (View) parent;
		}
		return infoForChild(child);
	}

	ValueHolder4 infoForPosition(int position) {
		for (int i = 0; i < items.size(); i++) {
			ValueHolder4 ii = items.get(i);
			if (ii.position == position) {
				return ii;
			}
		}
		return null;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		setMeasuredDimension(getDefaultSize(0, widthMeasureSpec), getDefaultSize(0, heightMeasureSpec));
		int childWidthSize = getMeasuredWidth() - getPaddingLeft() - getPaddingRight();
		int childHeightSize = getMeasuredHeight() - getPaddingTop() - getPaddingBottom();
		int childHeightSpec = MeasureSpec.makeMeasureSpec(childHeightSize, MeasureSpec.EXACTLY);
		inLayout = true;
		populate();
		inLayout = false;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			if (child.getVisibility() != GONE) {
				PagerLayoutParams lp = (PagerLayoutParams) child.getLayoutParams();
				if (!lp.isDecor) {
					float factor = lp.weight == 0.f ? 1.f : lp.weight;
					child.measure(MeasureSpec.makeMeasureSpec((int) (childWidthSize * factor), MeasureSpec.EXACTLY), childHeightSpec);
				}
			}
		}
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		if (w != oldw) {
			recomputeScrollPosition(w, oldw, pageMargin, pageMargin);
		}
	}

	void recomputeScrollPosition(int width, int oldWidth, int margin, int oldMargin) {
		int padding = getPaddingLeft() + getPaddingRight();
		if (oldWidth > 0 && !items.isEmpty()) {
			if (!Tau.isFinished()) {
				Tau.setFinalX(getCurrentItem() * getClientWidth());
			} else {
				float pageOffset = (float) getScrollX() / (oldWidth - padding + oldMargin);
				scrollTo((int) (pageOffset * (width - padding + margin)), getScrollY());
			}
		} else {
			ValueHolder4 ii = infoForPosition(selectedIndex);
			float scrollOffset = ii != null ? Math.min(ii.offset, lastOffset) : 0;
			int scrollPos = (int) (scrollOffset * (width - padding));
			if (scrollPos != getScrollX()) {
				completeScroll(false);
				scrollTo(scrollPos, getScrollY());
			}
		}
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int paddingLeft = getPaddingLeft();
		int paddingTop = getPaddingTop();
		int childWidth = r - l - paddingLeft - getPaddingRight();
		int childHeight = b - t - paddingTop - getPaddingBottom();
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			if (child.getVisibility() == GONE) {
				continue;
			}
			PagerLayoutParams lp = (PagerLayoutParams) child.getLayoutParams();
			ValueHolder4 ii;
			if (!lp.isDecor && (ii = infoForChild(child)) != null) {
				int childLeft = paddingLeft + (int) (childWidth * ii.offset);
				int width = (int) (childWidth * ii.widthFactor);
				if (child.getMeasuredWidth() != width || child.getMeasuredHeight() != childHeight) {
					child.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
							MeasureSpec.makeMeasureSpec(childHeight, MeasureSpec.EXACTLY));
				}
				child.layout(childLeft, paddingTop, childLeft + child.getMeasuredWidth(), paddingTop + child.getMeasuredHeight());
			}
		}
		if (firstLayout) {
			scrollToItem(selectedIndex, false, 0, false);
		}
		firstLayout = false;
	}

	@Override
	public void computeScroll() {
		isScrollStarted = true;
		if (!Tau.isFinished() && Tau.computeScrollOffset()) {
			int oldX = getScrollX();
			int oldY = getScrollY();
			int x = Tau.getCurrX();
			int y = Tau.getCurrY();
			if (oldX != x || oldY != y) {
				scrollTo(x, y);
				if (!pageScrolled(x)) {
					Tau.abortAnimation();
					scrollTo(0, y);
				}
			}
			postInvalidateOnAnimation();
			return;
		}
		completeScroll(true);
	}

	boolean pageScrolled(int xpos) {
		if (items.isEmpty()) {
			if (!firstLayout) {
				onPageScrolled();
			}
			return false;
		}
		onPageScrolled();
		return true;
	}

	/** Moves each page through the transformer by its place on screen, then tells the listeners. */
	void onPageScrolled() {
		int width = getClientWidth();
		if (pageTransformer != null && width > 0) {
			int scrollX = getScrollX();
			for (int i = 0; i < getChildCount(); i++) {
				View child = getChildAt(i);
				if (!((PagerLayoutParams) child.getLayoutParams()).isDecor) {
					pageTransformer.transformPage(child, (float) (child.getLeft() - scrollX) / width);
				}
			}
		}
		for (int i = 0; i < listeners.size(); i++) {
			listeners.get(i).reset();
		}
	}

	void completeScroll(boolean postEvents) {
		boolean needPopulate = scrollState == 2;
		if (needPopulate) {
			Tau.abortAnimation();
			int oldX = getScrollX();
			int oldY = getScrollY();
			int x = Tau.getCurrX();
			int y = Tau.getCurrY();
			if (oldX != x || oldY != y) {
				scrollTo(x, y);
				if (x != oldX) {
					pageScrolled(x);
				}
			}
		}
		populatePending = false;
		for (ValueHolder4 ii : items) {
			if (ii.scrolling) {
				needPopulate = true;
				ii.scrolling = false;
			}
		}
		if (needPopulate) {
			if (postEvents) {
				postOnAnimation(endScrollRunnable);
			} else {
				endScrollRunnable.run();
			}
		}
	}

	ValueHolder4 infoForCurrentScrollPosition() {
		int width = getClientWidth();
		float scrollOffset = width > 0 ? (float) getScrollX() / width : 0;
		float marginOffset = width > 0 ? (float) pageMargin / width : 0;
		int lastPos = -1;
		float lastItemOffset = 0.f;
		float lastWidth = 0.f;
		boolean first = true;
		ValueHolder4 lastItem = null;
		for (int i = 0; i < items.size(); i++) {
			ValueHolder4 ii = items.get(i);
			if (!first && ii.position != lastPos + 1) {
				ii = tempItem;
				ii.offset = lastItemOffset + lastWidth + marginOffset;
				ii.position = lastPos + 1;
				ii.widthFactor = adapter.getPageWidth();
				i--;
			}
			float leftBound = ii.offset;
			float rightBound = ii.offset + ii.widthFactor + marginOffset;
			if (first || scrollOffset >= leftBound) {
				if (scrollOffset < rightBound || i == items.size() - 1) {
					return ii;
				}
			} else {
				return lastItem;
			}
			first = false;
			lastPos = ii.position;
			lastItemOffset = ii.offset;
			lastWidth = ii.widthFactor;
			lastItem = ii;
		}
		return lastItem;
	}

	void requestParentDisallowInterceptTouchEvent(boolean disallow) {
		ViewParent parent = getParent();
		if (parent != null) {
			parent.requestDisallowInterceptTouchEvent(disallow);
		}
	}

	boolean resetTouch() {
		activePointerId = -1;
		isBeingDragged = false;
		isUnableToDrag = false;
		if (velocityTracker != null) {
			velocityTracker.recycle();
			velocityTracker = null;
		}
		return false;
	}

	/** Whether a child under (x, y) can scroll itself by dx, so the pager leaves the drag to it. */
	boolean canScroll(View v, boolean checkV, int dx, int x, int y) {
		if (v instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) v;
			int scrollX = v.getScrollX();
			int scrollY = v.getScrollY();
			for (int i = group.getChildCount() - 1; i >= 0; i--) {
				View child = group.getChildAt(i);
				if (x + scrollX >= child.getLeft() && x + scrollX < child.getRight()
						&& y + scrollY >= child.getTop() && y + scrollY < child.getBottom()
						&& canScroll(child, true, dx, x + scrollX - child.getLeft(), y + scrollY - child.getTop())) {
					return true;
				}
			}
		}
		return checkV && v.canScrollHorizontally(-dx);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (locked) {
			return false;
		}
		int action = ev.getActionMasked();
		if (action == MotionEvent.ACTION_CANCEL || action == MotionEvent.ACTION_UP) {
			resetTouch();
			return false;
		}
		if (action != MotionEvent.ACTION_DOWN) {
			if (isBeingDragged) {
				return true;
			}
			if (isUnableToDrag) {
				return false;
			}
		}
		switch (action) {
		case MotionEvent.ACTION_MOVE: {
			int index = activePointerId == -1 ? -1 : ev.findPointerIndex(activePointerId);
			if (index < 0) {
				break;
			}
			float x = ev.getX(index);
			float dx = x - lastMotionX;
			float xDiff = Math.abs(dx);
			float y = ev.getY(index);
			float yDiff = Math.abs(y - initialMotionY);
			if (dx != 0 && canScroll(this, false, (int) dx, (int) x, (int) y)) {
				lastMotionX = x;
				lastMotionY = y;
				isUnableToDrag = true;
				return false;
			}
			if (xDiff > touchSlop && xDiff * 0.5f > yDiff) {
				isBeingDragged = true;
				requestParentDisallowInterceptTouchEvent(true);
				setScrollState(1);
				lastMotionX = dx > 0 ? initialMotionX + touchSlop : initialMotionX - touchSlop;
				lastMotionY = y;
			} else if (yDiff > touchSlop) {
				isUnableToDrag = true;
			}
			if (isBeingDragged) {
				performDrag(x);
				postInvalidateOnAnimation();
			}
			break;
		}
		case MotionEvent.ACTION_DOWN:
			lastMotionX = initialMotionX = ev.getX();
			lastMotionY = initialMotionY = ev.getY();
			activePointerId = ev.getPointerId(0);
			isUnableToDrag = false;
			isScrollStarted = true;
			Tau.computeScrollOffset();
			if (scrollState == 2 && Math.abs(Tau.getFinalX() - Tau.getCurrX()) > closeEnough) {
				Tau.abortAnimation();
				populatePending = false;
				populate();
				isBeingDragged = true;
				requestParentDisallowInterceptTouchEvent(true);
				setScrollState(1);
			} else {
				completeScroll(false);
				isBeingDragged = false;
			}
			break;
		case MotionEvent.ACTION_POINTER_UP:
			onSecondaryPointerUp(ev);
			break;
		}
		if (velocityTracker == null) {
			velocityTracker = VelocityTracker.obtain();
		}
		velocityTracker.addMovement(ev);
		return isBeingDragged;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (locked || adapter == null || adapter.getCount() == 0) {
			return false;
		}
		if (ev.getAction() == MotionEvent.ACTION_DOWN && ev.getEdgeFlags() != 0) {
			return false;
		}
		if (velocityTracker == null) {
			velocityTracker = VelocityTracker.obtain();
		}
		velocityTracker.addMovement(ev);
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			Tau.abortAnimation();
			populatePending = false;
			populate();
			lastMotionX = initialMotionX = ev.getX();
			lastMotionY = initialMotionY = ev.getY();
			activePointerId = ev.getPointerId(0);
			break;
		case MotionEvent.ACTION_MOVE: {
			int index = ev.findPointerIndex(activePointerId);
			if (index < 0) {
				resetTouch();
				break;
			}
			if (!isBeingDragged) {
				float x = ev.getX(index);
				float xDiff = Math.abs(x - lastMotionX);
				float y = ev.getY(index);
				if (xDiff > touchSlop && xDiff > Math.abs(y - lastMotionY)) {
					isBeingDragged = true;
					requestParentDisallowInterceptTouchEvent(true);
					lastMotionX = x - initialMotionX > 0 ? initialMotionX + touchSlop : initialMotionX - touchSlop;
					lastMotionY = y;
					setScrollState(1);
				}
			}
			if (isBeingDragged) {
				performDrag(ev.getX(index));
			}
			break;
		}
		case MotionEvent.ACTION_UP:
			if (isBeingDragged) {
				velocityTracker.computeCurrentVelocity(1000, maximumVelocity);
				int initialVelocity = (int) velocityTracker.getXVelocity(activePointerId);
				populatePending = true;
				int width = getClientWidth();
				ValueHolder4 ii = infoForCurrentScrollPosition();
				float marginOffset = (float) pageMargin / width;
				float pageOffset = (((float) getScrollX() / width) - ii.offset) / (ii.widthFactor + marginOffset);
				int index = ev.findPointerIndex(activePointerId);
				int totalDelta = index < 0 ? 0 : (int) (ev.getX(index) - initialMotionX);
				int nextPage = determineTargetPage(ii.position, pageOffset, initialVelocity, totalDelta);
				setCurrentItemInternal(nextPage, true, true, initialVelocity);
				resetTouch();
			}
			break;
		case MotionEvent.ACTION_CANCEL:
			if (isBeingDragged) {
				scrollToItem(selectedIndex, true, 0, false);
				resetTouch();
			}
			break;
		case MotionEvent.ACTION_POINTER_DOWN: {
			int index = ev.getActionIndex();
			lastMotionX = ev.getX(index);
			activePointerId = ev.getPointerId(index);
			break;
		}
		case MotionEvent.ACTION_POINTER_UP:
			onSecondaryPointerUp(ev);
			int index = ev.findPointerIndex(activePointerId);
			if (index >= 0) {
				lastMotionX = ev.getX(index);
			}
			break;
		}
		postInvalidateOnAnimation();
		return true;
	}

	void onSecondaryPointerUp(MotionEvent ev) {
		int pointerIndex = ev.getActionIndex();
		if (ev.getPointerId(pointerIndex) == activePointerId) {
			int newPointerIndex = pointerIndex == 0 ? 1 : 0;
			lastMotionX = ev.getX(newPointerIndex);
			activePointerId = ev.getPointerId(newPointerIndex);
			if (velocityTracker != null) {
				velocityTracker.clear();
			}
		}
	}

	/** Scrolls by the drag from lastMotionX to x, kept between the first and the last page. */
	void performDrag(float x) {
		float deltaX = lastMotionX - x;
		lastMotionX = x;
		float scrollX = getScrollX() + deltaX;
		int width = getClientWidth();
		float leftBound = width * firstOffset;
		float rightBound = width * lastOffset;
		if (!items.isEmpty()) {
			ValueHolder4 first = items.get(0);
			ValueHolder4 last = items.get(items.size() - 1);
			if (first.position != 0) {
				leftBound = first.offset * width;
			}
			if (last.position != adapter.getCount() - 1) {
				rightBound = last.offset * width;
			}
		}
		scrollX = Math.max(leftBound, Math.min(scrollX, rightBound));
		lastMotionX += scrollX - (int) scrollX;
		scrollTo((int) scrollX, getScrollY());
		pageScrolled((int) scrollX);
	}

	int determineTargetPage(int currentPage, float pageOffset, int velocity, int deltaX) {
		int targetPage;
		if (Math.abs(deltaX) > flingDistance && Math.abs(velocity) > minimumVelocity) {
			targetPage = velocity > 0 ? currentPage : currentPage + 1;
		} else {
			float truncator = currentPage >= selectedIndex ? 0.4f : 0.6f;
			targetPage = currentPage + (int) (pageOffset + truncator);
		}
		if (!items.isEmpty()) {
			targetPage = Math.max(items.get(0).position, Math.min(targetPage, items.get(items.size() - 1).position));
		}
		return targetPage;
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		return super.dispatchKeyEvent(event) || executeKeyEvent(event);
	}

	/** Left and right move the focus within the page, or to the page beside it when none is left. */
	boolean executeKeyEvent(KeyEvent event) {
		if (event.getAction() != KeyEvent.ACTION_DOWN) {
			return false;
		}
		int direction;
		switch (event.getKeyCode()) {
		case KeyEvent.KEYCODE_DPAD_LEFT:
			direction = FOCUS_LEFT;
			break;
		case KeyEvent.KEYCODE_DPAD_RIGHT:
			direction = FOCUS_RIGHT;
			break;
		default:
			return false;
		}
		View focused = findFocus();
		View next = focused == null || focused == this ? null : FocusFinder.getInstance().findNextFocus(this, focused, direction);
		if (next != null && next != focused && next.requestFocus()) {
			return true;
		}
		if (adapter == null) {
			return false;
		}
		int target = selectedIndex + (direction == FOCUS_LEFT ? -1 : 1);
		if (target < 0 || target >= adapter.getCount()) {
			return false;
		}
		setCurrentPage(true, target);
		return true;
	}

	@Override
	public void addView(View child, int index, ViewGroup.LayoutParams params) {
		if (!checkLayoutParams(params)) {
			params = generateLayoutParams(params);
		}
		if (inLayout) {
			addViewInLayout(child, index, params);
		} else {
			super.addView(child, index, params);
		}
	}

	@Override
	public void removeView(View view) {
		if (inLayout) {
			removeViewInLayout(view);
		} else {
			super.removeView(view);
		}
	}

	@Override
	protected ViewGroup.LayoutParams generateDefaultLayoutParams() {
		return new PagerLayoutParams();
	}

	@Override
	protected ViewGroup.LayoutParams generateLayoutParams(ViewGroup.LayoutParams p) {
		return generateDefaultLayoutParams();
	}

	@Override
	protected boolean checkLayoutParams(ViewGroup.LayoutParams p) {
		return p instanceof PagerLayoutParams && super.checkLayoutParams(p);
	}

	@Override
	public ViewGroup.LayoutParams generateLayoutParams(AttributeSet attrs) {
		return new PagerLayoutParams(getContext(), attrs);
	}
}
