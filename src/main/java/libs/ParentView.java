package libs;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.animation.Interpolator;
import android.widget.OverScroller;

import java.util.ArrayList;

/**
 * A scrolling list of recycled item views. A {@link RecyclerAdapter} creates and binds the
 * {@link ViewHolder}s, a {@link Cursor2} lays them out, {@link ItemDecorationBase}s add space and
 * drawing around them, and {@link ItemAnimator} keeps the ones off screen for reuse. A fast-scroll
 * thumb on the right edge can be dragged, and shows the adapter's section name in a popup.
 */
public class ParentView extends ViewGroup {

	/**
	 * Told about scroll state changes (0 idle, 1 dragged, 2 flinging) and scrolled distances.
	 */
	public interface ScrollListener {
		void onScrollStateChanged(ParentView view, int newState);

		void onScrolled(ParentView view, int dx, int dy);
	}

	/**
	 * Told when the fast-scroll thumb is grabbed and let go.
	 */
	public interface StateChangeListener {
		void onThumbDrag(boolean dragging);
	}

	public static final Interpolator DEFAULT_INTERPOLATOR = new Interpolator() {
		@Override
		public float getInterpolation(float t) {
			t -= 1.0f;
			return t * t * t * t * t + 1.0f;
		}
	};

	public RecyclerAdapter adapter;
	public Cursor2 layoutManager;
	public final ItemAnimator animator = new ItemAnimator(this);
	public final ViewBridge bridge = new ViewBridge(this);
	public final ChildTracker childTracker = new ChildTracker(bridge);
	public final ArrayList<ItemDecorationBase> decorations = new ArrayList<>();
	public ArrayList<ScrollListener> __onScrollListeners;
	public final ArrayList<EditEntry> pendingUpdates = new ArrayList<>();
	/**
	 * Views hidden from the layout while they leave; this list stays empty, since items are not
	 * animated.
	 */
	public final ArrayList<View> hiddenViews = new ArrayList<>();
	public final DeferredAction updateChildViews = new DeferredAction(this, (byte) 1);
	public Object itemChangeAnimator;
	public View horizontalScroll;
	public boolean dataChanged;
	public boolean structureChanged;
	public boolean layoutPending;
	public boolean firstLayoutComplete;
	public boolean isAttached;
	public boolean layoutSuppressed;
	public boolean layoutWasDeferred;
	public int listScrollState;

	// Touch
	public final int touchSlop;
	public final int minFlingVelocity;
	public final int maxFlingVelocity;
	public VelocityTracker velocityTracker;
	public int lastTouchY;
	public int downTouchY;
	public final OverScroller scroller;
	public int lastFlingY;
	public final Runnable flinger = new Runnable() {
		@Override
		public void run() {
			if (!scroller.computeScrollOffset()) {
				setScrollState(0);
				return;
			}
			int y = scroller.getCurrY();
			int dy = y - lastFlingY;
			lastFlingY = y;
			if (dy != 0 && scrollByInternal(dy) != dy) {
				// An edge was reached.
				scroller.abortAnimation();
				setScrollState(0);
				return;
			}
			postOnAnimation(this);
		}
	};

	// Fast-scroll thumb
	public final Paint thumbPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	public final Paint trackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	public final Paint popupPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	public final Paint popupTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	public final int thumbWidth;
	public final int thumbTouchWidth;
	public final int thumbMinHeight;
	public final int popupSize;
	public final RectF thumbRect = new RectF();
	public final Rect decorRect = new Rect();
	public StateChangeListener stateChangeListener;
	public boolean thumbVisible;
	public boolean thumbDragging;
	public int clipTop;
	public int clipBottom;
	public final Runnable hideThumb = new Runnable() {
		@Override
		public void run() {
			if (!thumbDragging) {
				thumbVisible = false;
				invalidate();
			}
		}
	};

	public ParentView(Context context) {
		this(context, 0);
	}

	public ParentView(Context context, int defStyleAttr) {
		super(context, null, defStyleAttr);
		setWillNotDraw(false);
		setClipToPadding(true);
		setFocusableInTouchMode(true);
		ViewConfiguration vc = ViewConfiguration.get(context);
		touchSlop = vc.getScaledTouchSlop();
		minFlingVelocity = vc.getScaledMinimumFlingVelocity();
		maxFlingVelocity = vc.getScaledMaximumFlingVelocity();
		scroller = new OverScroller(context, DEFAULT_INTERPOLATOR);
		float density = context.getResources().getDisplayMetrics().density;
		thumbWidth = (int) (4 * density);
		thumbTouchWidth = (int) (24 * density);
		thumbMinHeight = (int) (48 * density);
		popupSize = (int) (64 * density);
		popupTextPaint.setTextAlign(Paint.Align.CENTER);
		popupTextPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 24, context.getResources().getDisplayMetrics()));
	}

	// ---- holders of children ----

	public static ViewHolder getChildViewHolder(View child) {
		if (child == null || !(child.getLayoutParams() instanceof LayoutParamsBase)) {
			return null;
		}
		return ((LayoutParamsBase) child.getLayoutParams()).holder;
	}

	/**
	 * The layout position of a child, or -1.
	 */
	public static int getPosition(View child) {
		ViewHolder holder = getChildViewHolder(child);
		return holder == null ? -1 : holder.getLayoutPosition();
	}

	/**
	 * The adapter position of a child, or -1 while it is unknown.
	 */
	public static int getChildPosition(View child) {
		ViewHolder holder = getChildViewHolder(child);
		return holder == null ? -1 : holder.getAdapterPosition();
	}

	/**
	 * The child's bounds with the space its decorations take around it.
	 */
	public static void getDecoratedBounds(View child, Rect out) {
		Rect insets = ((LayoutParamsBase) child.getLayoutParams()).decorInsets;
		out.set(child.getLeft() - insets.left, child.getTop() - insets.top, child.getRight() + insets.right, child.getBottom() + insets.bottom);
	}

	/**
	 * Maps a position of the adapter as laid out to the adapter's current position, through the
	 * updates not yet applied; -1 when the item was removed.
	 */
	public final int findPositionOffset(int position) {
		for (int i = 0; i < pendingUpdates.size(); i++) {
			EditEntry op = pendingUpdates.get(i);
			switch (op.kind) {
				case 1:
					if (op.from <= position) {
						position += op.to;
					}
					break;
				case 2:
					if (op.from <= position) {
						if (op.from + op.to > position) {
							return -1;
						}
						position -= op.to;
					}
					break;
				case 8:
					if (op.from == position) {
						position = op.to;
					} else {
						if (op.from < position) {
							position--;
						}
						if (op.to <= position) {
							position++;
						}
					}
					break;
				default:
					break;
			}
		}
		return position;
	}

	// ---- adapter and layout manager ----

	public void setAdapter(RecyclerAdapter newAdapter) {
		stopScroll();
		if (adapter != null) {
			for (int i = getChildCount() - 1; i >= 0; i--) {
				recycleChildAt(i);
			}
			adapter.attachedView = null;
		}
		animator.clear();
		pendingUpdates.clear();
		adapter = newAdapter;
		if (newAdapter != null) {
			newAdapter.attachedView = this;
		}
		if (layoutManager != null) {
			layoutManager.anchorPosition = 0;
			layoutManager.anchorOffset = 0;
			layoutManager.invalidateRows();
		}
		dataChanged = true;
		requestLayout();
	}

	public RecyclerAdapter getAdapter() {
		return adapter;
	}

	public void setLayoutManager(Cursor2 manager) {
		layoutManager = manager;
		if (manager != null) {
			manager.view = this;
		}
		requestLayout();
	}

	public Cursor2 getLayoutManager() {
		return layoutManager;
	}

	/**
	 * Item changes are not animated; the animator is kept only to be handed back.
	 */
	public void setItemAnimator(Object itemAnimator) {
		itemChangeAnimator = itemAnimator;
	}

	public void setItemViewCacheSize(int size) {
		animator.poolSize = ItemAnimator.MAX_POOL_SIZE + size;
	}

	public void addDecoration(ItemDecorationBase decoration) {
		decorations.add(decoration);
		requestLayout();
	}

	public final void onDataSetChanged() {
		pendingUpdates.clear();
		for (int i = 0; i < getChildCount(); i++) {
			ViewHolder holder = getChildViewHolder(getChildAt(i));
			if (holder != null) {
				holder.addFlags(4);
				((LayoutParamsBase) holder.itemView.getLayoutParams()).needsUpdate = true;
			}
		}
		if (layoutManager != null) {
			layoutManager.invalidateRows();
		}
		dataChanged = true;
		requestLayout();
	}

	public final void addUpdate(EditEntry op) {
		pendingUpdates.add(op);
		if (pendingUpdates.size() == 1) {
			postOnAnimation(updateChildViews);
		}
	}

	/**
	 * Applies the adapter's pending item updates to the shown holders and lays them out again.
	 */
	public final void consumePendingUpdateOperations() {
		if (pendingUpdates.isEmpty()) {
			return;
		}
		ArrayList<EditEntry> ops = new ArrayList<>(pendingUpdates);
		pendingUpdates.clear();
		for (EditEntry op : ops) {
			switch (op.kind) {
				case 1:
					bridge.offsetPositionsFrom(op.from, op.to);
					break;
				case 2:
					for (int i = 0; i < getChildCount(); i++) {
						ViewHolder holder = getChildViewHolder(getChildAt(i));
						if (holder != null && holder.position >= op.from && holder.position < op.from + op.to) {
							holder.addFlags(8 | 4);
						}
					}
					bridge.offsetPositionsFrom(op.from + op.to, -op.to);
					break;
				case 4:
					bridge.markRangeUpdated(op.from, op.to);
					break;
				case 8:
					bridge.offsetPositionsForMove(op.from, op.to);
					break;
				default:
					break;
			}
			if (layoutManager != null) {
				bridge.dispatchAction(op);
			}
		}
		requestLayout();
	}

	// ---- children ----

	/**
	 * Moves every child to the scrap list, detached but kept, before a layout pass.
	 */
	public final void scrapAttached() {
		for (int i = 0; i < getChildCount(); i++) {
			ViewHolder holder = getChildViewHolder(getChildAt(i));
			if (holder != null) {
				animator.addScrap(holder);
			}
		}
		detachAllViewsFromParent();
	}

	/**
	 * A child showing position, put at index (-1 for the end): the scrapped one when it is still
	 * valid, else a holder bound again.
	 */
	public final View getViewForPosition(int position, int index) {
		ViewHolder holder = animator.takeScrap(position);
		boolean reattach = holder != null;
		boolean bind = false;
		if (holder == null) {
			for (int i = 0; i < animator.scrapList.size(); i++) {
				if (animator.scrapList.get(i).position == position) {
					holder = animator.scrapList.get(i);
					animator.removeScrapAt(i);
					reattach = true;
					bind = true;
					break;
				}
			}
		}
		if (holder == null) {
			holder = animator.takeFromPool();
			if (holder == null) {
				holder = adapter.onCreateViewHolder(this);
			}
			bind = true;
		}
		View child = holder.itemView;
		ViewGroup.LayoutParams params = child.getLayoutParams();
		LayoutParamsBase lp;
		if (params instanceof LayoutParamsBase) {
			lp = (LayoutParamsBase) params;
		} else {
			lp = params == null ? (LayoutParamsBase) layoutManager.generateDefaultLayoutParams() : new LayoutParamsBase(params);
		}
		lp.holder = holder;
		holder.owner = this;
		if (bind || lp.needsUpdate) {
			holder.position = position;
			adapter.onBindViewHolder(holder, position);
			holder.setFlags(1, 1 | 2 | 4 | 8 | 0x400);
			holder.clearOldPosition();
			lp.needsUpdate = false;
		}
		if (reattach) {
			attachViewToParent(child, index, lp);
		} else {
			addViewInLayout(child, index, lp, true);
			adapter.onViewAttachedToWindow(holder);
		}
		return child;
	}

	public final void recycleChildAt(int index) {
		View child = getChildAt(index);
		ViewHolder holder = getChildViewHolder(child);
		removeViewsInLayout(index, 1);
		if (holder != null) {
			animator.recycle(holder);
		}
	}

	@Override
	public void removeDetachedView(View child, boolean animate) {
		super.removeDetachedView(child, animate);
	}

	/** Nested begin/end pairs hold requestLayout back; the outermost end lays out once if one was held back and performLayout allows it. */
	public int layoutBlockDepth;

	public final void beginLayoutBlock() {
		if (layoutBlockDepth++ == 0) {
			layoutSuppressed = true;
			layoutWasDeferred = false;
		}
	}

	public final void endLayoutBlock(boolean performLayout) {
		if (layoutBlockDepth > 0 && --layoutBlockDepth == 0) {
			layoutSuppressed = false;
			if (performLayout && layoutWasDeferred) {
				requestLayout();
			}
			layoutWasDeferred = false;
		}
	}

	@Override
	public void requestLayout() {
		if (layoutSuppressed) {
			layoutWasDeferred = true;
			return;
		}
		super.requestLayout();
	}

	/**
	 * Sums the offsets of all decorations for a child into its layout params and returns them.
	 */
	public final Rect getItemDecorInsets(View child) {
		LayoutParamsBase lp = (LayoutParamsBase) child.getLayoutParams();
		Rect insets = lp.decorInsets;
		insets.set(0, 0, 0, 0);
		for (int i = 0; i < decorations.size(); i++) {
			decorRect.set(0, 0, 0, 0);
			decorations.get(i).getItemOffsets(decorRect, child, this);
			insets.left += decorRect.left;
			insets.top += decorRect.top;
			insets.right += decorRect.right;
			insets.bottom += decorRect.bottom;
		}
		return insets;
	}

	@Override
	protected boolean checkLayoutParams(ViewGroup.LayoutParams p) {
		return p instanceof LayoutParamsBase;
	}

	@Override
	protected ViewGroup.LayoutParams generateDefaultLayoutParams() {
		return new LayoutParamsBase(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
	}

	@Override
	protected ViewGroup.LayoutParams generateLayoutParams(ViewGroup.LayoutParams p) {
		return new LayoutParamsBase(p);
	}

	@Override
	public ViewGroup.LayoutParams generateLayoutParams(android.util.AttributeSet attrs) {
		return new LayoutParamsBase(getContext(), attrs);
	}

	// ---- visible positions ----

	public final View getFirstVisibleChild() {
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			if (child.getBottom() > getPaddingTop()) {
				return child;
			}
		}
		return null;
	}

	public final int getFirstVisiblePosition() {
		return getPosition(getFirstVisibleChild());
	}

	public final int getLastVisiblePosition() {
		for (int i = getChildCount() - 1; i >= 0; i--) {
			View child = getChildAt(i);
			if (child.getTop() < getHeight() - getPaddingBottom()) {
				return getPosition(child);
			}
		}
		return -1;
	}

	public final int getFirstCompletelyVisiblePosition() {
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			if (child.getTop() >= getPaddingTop() && child.getBottom() <= getHeight() - getPaddingBottom()) {
				return getPosition(child);
			}
		}
		return -1;
	}

	public ViewHolder findViewHolderForPosition(int position) {
		return bridge.findViewHolderForPosition(position);
	}

	// ---- layout ----

	@Override
	protected void onMeasure(int widthSpec, int heightSpec) {
		setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthSpec), getDefaultSize(getSuggestedMinimumHeight(), heightSpec));
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		if (layoutManager == null || adapter == null) {
			return;
		}
		consumePendingUpdateOperations();
		layoutManager.onLayoutChildren();
		firstLayoutComplete = true;
		dataChanged = false;
		structureChanged = false;
		layoutPending = false;
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		isAttached = true;
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		isAttached = false;
		stopScroll();
		removeCallbacks(updateChildViews);
		removeCallbacks(hideThumb);
	}

	// ---- scrolling ----

	public final int getScrollState() {
		return listScrollState;
	}

	public final boolean isFlinging() {
		return listScrollState == 2;
	}

	public final void setScrollState(int state) {
		if (state == listScrollState) {
			return;
		}
		listScrollState = state;
		if (__onScrollListeners != null) {
			for (int i = __onScrollListeners.size() - 1; i >= 0; i--) {
				__onScrollListeners.get(i).onScrollStateChanged(this, state);
			}
		}
	}

	/**
	 * Scrolls the content by dy pixels as far as it goes and returns the distance scrolled.
	 */
	public final int scrollByInternal(int dy) {
		if (layoutManager == null || adapter == null) {
			return 0;
		}
		consumePendingUpdateOperations();
		int consumed = layoutManager.scrollVerticallyBy(dy);
		if (consumed != 0) {
			if (__onScrollListeners != null) {
				for (int i = __onScrollListeners.size() - 1; i >= 0; i--) {
					__onScrollListeners.get(i).onScrolled(this, 0, consumed);
				}
			}
			showThumb();
			invalidate();
		}
		return consumed;
	}

	@Override
	public void scrollBy(int x, int y) {
		scrollByInternal(y);
	}

	public void scrollToPosition(int position) {
		scrollToPosition(position, 0);
	}

	public void scrollToPosition(int position, int offset) {
		stopScroll();
		if (layoutManager != null) {
			layoutManager.scrollToPositionWithOffset(position, offset);
		}
	}

	public final void stopScroll() {
		removeCallbacks(flinger);
		scroller.abortAnimation();
		setScrollState(0);
	}

	public final boolean fling(int velocityY) {
		if (Math.abs(velocityY) < minFlingVelocity) {
			return false;
		}
		velocityY = Math.max(-maxFlingVelocity, Math.min(maxFlingVelocity, velocityY));
		lastFlingY = 0;
		scroller.fling(0, 0, 0, velocityY, 0, 0, Integer.MIN_VALUE, Integer.MAX_VALUE);
		setScrollState(2);
		postOnAnimation(flinger);
		return true;
	}

	@Override
	public boolean canScrollVertically(int direction) {
		Cursor2 lm = layoutManager;
		int count = lm == null ? 0 : lm.itemCount();
		if (count == 0 || getChildCount() == 0) {
			return false;
		}
		lm.ensureRows(count);
		if (direction < 0) {
			return lm.rowOf(getPosition(getChildAt(0))) > 0 || lm.rowTop(0) < getPaddingTop();
		}
		int last = getChildCount() - 1;
		return lm.rowOf(getPosition(getChildAt(last))) < lm.rowCount - 1 || lm.rowBottom(last) > getHeight() - getPaddingBottom();
	}

	@Override
	protected int computeVerticalScrollRange() {
		return layoutManager == null ? 0 : layoutManager.computeVerticalScrollRange();
	}

	@Override
	protected int computeVerticalScrollOffset() {
		return layoutManager == null ? 0 : layoutManager.computeVerticalScrollOffset();
	}

	@Override
	protected int computeVerticalScrollExtent() {
		return layoutManager == null ? 0 : layoutManager.computeVerticalScrollExtent();
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent e) {
		int action = e.getActionMasked();
		int y = (int) e.getY();
		if (action == MotionEvent.ACTION_DOWN) {
			if (isOnThumb(e.getX(), e.getY())) {
				return true;
			}
			downTouchY = lastTouchY = y;
			if (listScrollState == 2) {
				stopScroll();
				setScrollState(1);
				return true;
			}
		} else if (action == MotionEvent.ACTION_MOVE && listScrollState != 1) {
			if (Math.abs(y - downTouchY) > touchSlop && layoutManager != null && layoutManager.canScrollVertically()) {
				lastTouchY = y;
				setScrollState(1);
				getParent().requestDisallowInterceptTouchEvent(true);
				return true;
			}
		}
		return listScrollState == 1;
	}

	@Override
	public boolean onTouchEvent(MotionEvent e) {
		int action = e.getActionMasked();
		int y = (int) e.getY();
		if (action == MotionEvent.ACTION_DOWN && isOnThumb(e.getX(), e.getY())) {
			setThumbDragging(true);
		}
		if (thumbDragging) {
			if (action == MotionEvent.ACTION_MOVE || action == MotionEvent.ACTION_DOWN) {
				scrollToThumb(e.getY());
			} else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
				setThumbDragging(false);
			}
			return true;
		}
		if (velocityTracker == null) {
			velocityTracker = VelocityTracker.obtain();
		}
		velocityTracker.addMovement(e);
		switch (action) {
			case MotionEvent.ACTION_DOWN:
				stopScroll();
				downTouchY = lastTouchY = y;
				break;
			case MotionEvent.ACTION_MOVE:
				if (listScrollState != 1 && Math.abs(y - downTouchY) > touchSlop) {
					setScrollState(1);
					getParent().requestDisallowInterceptTouchEvent(true);
				}
				if (listScrollState == 1) {
					scrollByInternal(lastTouchY - y);
				}
				lastTouchY = y;
				break;
			case MotionEvent.ACTION_UP:
				velocityTracker.computeCurrentVelocity(1000, maxFlingVelocity);
				if (listScrollState != 1 || !fling((int) -velocityTracker.getYVelocity())) {
					setScrollState(0);
				}
				velocityTracker.recycle();
				velocityTracker = null;
				break;
			case MotionEvent.ACTION_CANCEL:
				setScrollState(0);
				velocityTracker.recycle();
				velocityTracker = null;
				break;
			default:
				break;
		}
		return true;
	}

	// ---- drawing ----

	@Override
	protected void onDraw(Canvas c) {
		super.onDraw(c);
		for (int i = 0; i < decorations.size(); i++) {
			decorations.get(i).drawDecoration(c, this);
		}
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		if (thumbVisible && updateThumbRect()) {
			float trackLeft = thumbRect.right - thumbWidth;
			canvas.drawRect(trackLeft, clipTop, thumbRect.right, getHeight() - clipBottom, trackPaint);
			canvas.drawRect(trackLeft, thumbRect.top, thumbRect.right, thumbRect.bottom, thumbPaint);
			if (thumbDragging) {
				drawPopup(canvas);
			}
		}
	}

	public final void drawPopup(Canvas canvas) {
		int position = getFirstVisiblePosition();
		String name = adapter == null || position < 0 ? null : adapter.getSectionName(position);
		if (name == null || name.length() == 0) {
			return;
		}
		float right = thumbRect.left - thumbWidth;
		float top = Math.max(clipTop, thumbRect.centerY() - popupSize);
		float width = Math.max(popupSize, popupTextPaint.measureText(name) + popupSize / 2f);
		RectF box = new RectF(right - width, top, right, top + popupSize);
		canvas.drawRoundRect(box, popupSize / 2f, popupSize / 2f, popupPaint);
		Paint.FontMetrics fm = popupTextPaint.getFontMetrics();
		canvas.drawText(name, box.centerX(), box.centerY() - (fm.ascent + fm.descent) / 2, popupTextPaint);
	}

	/**
	 * Places the thumb along the track between the clip insets; false when everything fits.
	 */
	public final boolean updateThumbRect() {
		int range = computeVerticalScrollRange();
		int extent = computeVerticalScrollExtent();
		if (range <= extent || extent <= 0) {
			return false;
		}
		int trackHeight = getHeight() - clipTop - clipBottom;
		int thumbHeight = Math.max(thumbMinHeight, (int) ((long) trackHeight * extent / range));
		int offset = computeVerticalScrollOffset();
		float fraction = Math.min(1f, (float) offset / (range - extent));
		float top = clipTop + fraction * (trackHeight - thumbHeight);
		thumbRect.set(getWidth() - thumbTouchWidth, top, getWidth(), top + thumbHeight);
		return true;
	}

	public final boolean isOnThumb(float x, float y) {
		return thumbVisible && updateThumbRect() && x >= thumbRect.left && y >= thumbRect.top - thumbTouchWidth && y <= thumbRect.bottom + thumbTouchWidth;
	}

	public final void setThumbDragging(boolean dragging) {
		thumbDragging = dragging;
		if (dragging) {
			stopScroll();
		}
		if (stateChangeListener != null) {
			stateChangeListener.onThumbDrag(dragging);
		}
		getParent().requestDisallowInterceptTouchEvent(dragging);
		showThumb();
		invalidate();
	}

	/**
	 * Scrolls to the row that the thumb's centre at y stands for.
	 */
	public final void scrollToThumb(float y) {
		Cursor2 lm = layoutManager;
		int count = lm == null ? 0 : lm.itemCount();
		if (count == 0) {
			return;
		}
		lm.ensureRows(count);
		float half = thumbRect.height() / 2;
		int trackHeight = getHeight() - clipTop - clipBottom;
		float fraction = (y - clipTop - half) / Math.max(1f, trackHeight - thumbRect.height());
		fraction = Math.max(0f, Math.min(1f, fraction));
		int row = Math.round(fraction * (lm.rowCount - 1));
		lm.scrollToPositionWithOffset(lm.rowStarts[row], 0);
		showThumb();
	}

	public final void showThumb() {
		thumbVisible = true;
		removeCallbacks(hideThumb);
		postDelayed(hideThumb, 1500);
	}

	public void setThumbColor(int color) {
		thumbPaint.setColor(color);
	}

	public void setTrackColor(int color) {
		trackPaint.setColor(color);
	}

	public void setPopupBgColor(int color) {
		popupPaint.setColor(color);
	}

	public void setPopupTextColor(int color) {
		popupTextPaint.setColor(color);
	}

	public void setStateChangeListener(StateChangeListener listener) {
		stateChangeListener = listener;
	}

	/**
	 * Keeps the thumb's track between top and the height less bottom, clear of the bars drawn
	 * over the list.
	 */
	public void setClipInsets(int top, int bottom) {
		clipTop = top;
		clipBottom = bottom;
	}
}
