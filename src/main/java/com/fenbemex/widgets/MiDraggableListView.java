/*
 * Implements a list whose rows can be dragged to new positions. A touch that starts on a row's
 * drag handle, near the leading edge, copies the row into a bitmap and shows it in a floating
 * window through the WindowManager. Each move then repositions that window, finds the row under
 * the image with getPositionForY, and resizes row content views in updateDragPosition to open a
 * gap. Release or cancel runs stopDrag, which reports the move to sortListener and reorders the
 * adapter. dragState is 0 when idle, 1 over the source row, 2 below it and 3 above it. Layout and
 * measure stay frozen while a drag is active, and a DragScrollListener auto-scrolls when the
 * finger enters the top or bottom zones set by updateScrollBounds.
 */
package com.fenbemex.widgets;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Adapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListAdapter;

import libs.AdapterWrapper;
import libs.ActionCallback;
import libs.ListEntry;
import libs.BarState;
import libs.DeviceInfo;
import libs.DisplayUtils;
import libs.DragScrollListener;
import libs.IconRes;
import libs.Api26Calls;
import libs.LocaleHelper;
import libs.MenuItemAdapter;
import libs.OnSelectionListener;
import libs.StringUtils2;
import libs.ErrorPoster;
import libs.ThemeUtils;
import libs.ViewGestureListener;
import libs.ViewUtils;
import libs.AppLogger;

public class MiDraggableListView extends BarState {
	public static final int placeholderZero;
	public AdapterWrapper adapterWrapper;
	public boolean draggable;
	/**
	 * Background of the floating drag image. It is loaded on the first drag and reused afterwards.
	 */
	public Drawable dragBackground;
	/**
	 * Copy of the dragged row's drawing cache. removeDragView recycles it.
	 */
	public Bitmap dragBitmap;
	public ImageView dragView;
	public WindowManager.LayoutParams dragParams;
	public WindowManager windowManager;
	/**
	 * Height of the dragged row in pixels. Gaps opened in other rows are this many pixels taller,
	 * plus one divider.
	 */
	public int draggedHeight;
	public GestureDetector gestureDetector;
	public int halfHeight;
	public boolean edgeEffectEnabled;
	/**
	 * Measure specs from the last measure pass outside a drag. onMeasure reuses them while a drag
	 * is active, so the list keeps its size.
	 */
	public int lastWidthMeasureSpec;
	public int lastHeightMeasureSpec;
	/**
	 * Y of the previous touch event. Comparing it with the current Y gives the finger's direction
	 * for auto-scroll.
	 */
	public int lastTouchY;
	public final Rect dropRect = new Rect();
	/**
	 * 1 lets the drag image follow the finger sideways and enables the gesture detector. 2 and 3
	 * fade the image toward the right or left edge, and dropping past that edge's quarter calls
	 * stopDrag(true).
	 */
	public int removeMode = 0;
	/**
	 * Reused buffer for getLocationOnScreen when hit-testing the drag handle.
	 */
	public final int[] locationBuffer = new int[2];
	public OnSelectionListener sortListener;
	public int sourcePosition;
	public int targetPosition;
	public int downY;
	/**
	 * 0 idle, 1 target equals source, 2 target below source, 3 target above source. Only
	 * updateDragPosition and stopDrag change it after a drag starts.
	 */
	public int dragState = 0;
	/**
	 * Touch point relative to the touched row's top-left corner, so the image keeps the same grab
	 * point under the finger.
	 */
	public int touchOffsetX;
	public int touchOffsetY;
	/**
	 * Difference between raw screen coordinates and list-local coordinates. Adding it converts
	 * list positions into window positions.
	 */
	public int screenOffsetX;
	public int screenOffsetY;
	/**
	 * One convertView per adapter view type, used to measure off-screen rows. It is resized when
	 * the view type count changes.
	 */
	public View[] recycledViews = new View[1];
	/**
	 * Auto-scroll zone edges in pixels from the list top. upperBound ends the top zone and
	 * lowerBound starts the bottom zone. updateScrollBounds derives them.
	 */
	public double lowerBound;
	public double upperBound;
	public int lowerBoundPx;
	public int upperBoundPx;
	/**
	 * Fractions of the content height covered by the top and bottom zones. setDragScrollStart caps
	 * each at 0.5.
	 */
	public double topZoneFraction = (double) 1 / 3;
	public double bottomZoneFraction = (double) 1 / 3;
	public double upperZoneHeight;
	public double lowerZoneHeight;
	public final DragScrollListener scrollListener;

	public MiDraggableListView(Context context) {
		this(context, null);
	}

	public MiDraggableListView(Context context, AttributeSet attrs) {
		super(context, attrs);

		// The height is still 0 here, so only the fractions are stored. The bounds come later from
		// onSizeChanged.
		setDragScrollStart(1.0 / 3);

		scrollListener = new DragScrollListener(this);
		setOnScrollListener(scrollListener);

		if (DeviceInfo.hasTaskSupport()) {
			Api26Calls.disableDraggableListFocusHighlight(this);
		}
	}

	public static WindowManager obtainWindowManager(MiDraggableListView view) {
		return view.getWindowManager();
	}

	// Lays out the children even while a drag suppresses layoutChildren().
	public static void forceLayoutChildren(MiDraggableListView view) {
		view.superLayoutChildren();
	}

	/**
	 * Looks up the window service on first use and caches it for later calls.
	 */
	private WindowManager getWindowManager() {
		return windowManager == null ? (windowManager = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE)) : windowManager;
	}

	/**
	 * Aligns the FrameLayout's first child to the top or bottom. In an enlarged slot, the extra
	 * space therefore appears below or above the row's content.
	 */
	public static void setGravityTop(FrameLayout fl, boolean top) {
		FrameLayout.LayoutParams p = (FrameLayout.LayoutParams) fl.getChildAt(0).getLayoutParams();
		if (p != null) {
			p.gravity = (top ? Gravity.TOP : Gravity.BOTTOM);
		}
	}

	/**
	 * Draws the children, then optional top and bottom edge shadows. During states 2 and 3 it also
	 * draws a divider beside the open gap. Any Throwable is logged under "DLV" rather than
	 * propagated.
	 */
	@Override
	public final void dispatchDraw(Canvas canvas) {
		try {
			super.dispatchDraw(canvas);
			if (ThemeUtils.showEdgeShadows && edgeEffectEnabled) {
				(ThemeUtils.edgeBottomDrawable == null ? (ThemeUtils.edgeBottomDrawable = ThemeUtils.getBarShadowBottom()) : ThemeUtils.edgeBottomDrawable).setBounds(0,
						getHeight() - (ThemeUtils.edgeBottomDrawable == null ? (ThemeUtils.edgeBottomDrawable = ThemeUtils.getBarShadowBottom()) : ThemeUtils.edgeBottomDrawable).getMinimumHeight(), getWidth(),
						getHeight());
				(ThemeUtils.edgeBottomDrawable == null ? (ThemeUtils.edgeBottomDrawable = ThemeUtils.getBarShadowBottom()) : ThemeUtils.edgeBottomDrawable).draw(canvas);
				(ThemeUtils.edgeTopDrawable == null ? (ThemeUtils.edgeTopDrawable = ThemeUtils.getBarShadowTop()) : ThemeUtils.edgeTopDrawable).setBounds(0, 0, getWidth(),
						(ThemeUtils.edgeTopDrawable == null ? (ThemeUtils.edgeTopDrawable = ThemeUtils.getBarShadowTop()) : ThemeUtils.edgeTopDrawable).getMinimumHeight());
				(ThemeUtils.edgeTopDrawable == null ? (ThemeUtils.edgeTopDrawable = ThemeUtils.getBarShadowTop()) : ThemeUtils.edgeTopDrawable).draw(canvas);
			}
			// States 2 and 3 only. No gap exists while the target is still the source row.
			if (dragView != null && dragState != 0 && dragState != 1) {
				Drawable divider = getDivider();
				int dividerHeight = getDividerHeight();
				// Without a divider, only the gap line is skipped. The shadows have already been
				// drawn.
				if (divider == null || dividerHeight == 0) {
					return;
				}
				ActionCallback targetView = (ActionCallback) this.getChildAt(this.targetPosition - getFirstVisiblePosition());
				if (targetView != null) {
					int left = getPaddingLeft(), right = getWidth() - getPaddingRight(), top, bottom;
					// Dragging down, the target's content sits at the top and the gap is at the
					// bottom, so the line goes just above the gap. With bottom 500, draggedHeight
					// 80 and divider 2, it spans 418 to 420. Dragging up, the gap is on top and
					// the line goes just below it.
					if (this.dragState == 2) {
						bottom = targetView.getBottom() - this.draggedHeight;
						top = bottom - dividerHeight;
					} else {
						top = targetView.getTop() + this.draggedHeight;
						bottom = top + dividerHeight;
					}
					divider.setBounds(left, top, right, bottom);
					divider.draw(canvas);
				}
			}
		} catch (Throwable e) {
			AppLogger.errorTagged("DLV", StringUtils2.stackTraceToString(e));
		}
	}

	/**
	 * Requires setAdapter to have been called, because getInputAdapter returns null until then.
	 */
	public final synchronized void addItem(ListEntry appEntry) {
		MenuItemAdapter inputAdapter = getInputAdapter();
		inputAdapter.add(appEntry);
		inputAdapter.notifyDataSetChanged();
	}

	/**
	 * Ends a drag. When z is true, the item goes back to its source index instead of the target.
	 * In both cases the listener is told about the source and target positions.
	 */
	public final void stopDrag(boolean z) {
		int y;
		FrameLayout childContentView;
		this.scrollListener.stopAutoScroll();
		if (z && this.sortListener != null) {
			// Only looks up the dropped item; the result is not used.
			getInputAdapter().getItem(this.sourcePosition);
		}
		// A move needs a listener, a target inside the list and a target different from the
		// source.
		if (this.sortListener != null && this.targetPosition >= 0 && this.targetPosition < getCount() && this.sourcePosition != this.targetPosition) {
			MenuItemAdapter inputAdapter = getInputAdapter();
			ListEntry item = (ListEntry) inputAdapter.getItem(this.sourcePosition);
			// The row after the source, or null when the source is the last row. It is passed to
			// the listener before the adapter changes.
			ListEntry appEntry = this.sourcePosition + 1 >= inputAdapter.getCount() ? null
					: (ListEntry) inputAdapter.getItem(this.sourcePosition + 1);
			this.sortListener.onItemMoved(item, (ListEntry) inputAdapter.getItem(this.targetPosition), appEntry, this.sourcePosition, this.targetPosition);
			inputAdapter.remove(item);
			inputAdapter.insert(item, z ? this.sourcePosition : this.targetPosition);
			inputAdapter.notifyDataSetChanged();
		}
		// Records the first child's top before the adapter change, to restore the scroll offset.
		// At least one child must exist here.
		ActionCallback firstChild = (ActionCallback) getChildAt(0);
		y = firstChild.getTop();
		int firstVisiblePosition = getFirstVisiblePosition();
		childContentView = getChildContentView(this.targetPosition - firstVisiblePosition);
		if (!(childContentView == null || childContentView.getLayoutParams() == null)) {
			// -2 is WRAP_CONTENT. It undoes the gap that updateDragPosition opened on the target
			// row and on its parent row view.
			childContentView.getLayoutParams().height = -2;
			((ViewGroup) childContentView.getParent()).getLayoutParams().height = -2;
			childContentView.getParent().requestLayout();
		}
		// When the source lies above the visible rows, the list is re-anchored one position
		// earlier at the first child's recorded offset.
		if (this.sourcePosition < firstVisiblePosition) {
			setSelectionFromTop(firstVisiblePosition - 1, y - getPaddingTop());
		} else if (this.sourcePosition <= getLastVisiblePosition()) {
			// The visible source row was collapsed to 1 px and hidden during the drag. Here it
			// gets its natural height back and becomes visible.
			childContentView = getChildContentView(this.sourcePosition - firstVisiblePosition);
			if (!(childContentView == null || childContentView.getLayoutParams() == null)) {
				childContentView.getLayoutParams().height = -2;
				((ViewGroup) childContentView.getParent()).getLayoutParams().height = -2;
				childContentView.getParent().requestLayout();
				childContentView.setVisibility(View.VISIBLE);
			}
		}
		removeDragView();
		this.dragState = 0;
	}

	/**
	 * Returns the adapter that AdapterWrapper wraps, cast to MenuItemAdapter, or null before
	 * setAdapter.
	 */
	public <T> MenuItemAdapter getInputAdapter() {
		return this.adapterWrapper == null ? null
				: (MenuItemAdapter) this.adapterWrapper.wrappedAdapter;
	}

	/**
	 * i is a child index relative to the first visible position, so an off-screen row yields null.
	 */
	public final FrameLayout getChildContentView(int i) {
		ActionCallback virtualChildAt = (ActionCallback) getChildAt(i);
		return virtualChildAt == null ? null
				: (FrameLayout) virtualChildAt.getContentView();
	}

	/**
	 * Returns the Y threshold the drag centre must cross to belong to position, given that
	 * position's top. Rows after the target use the midpoint between their height and the dragged
	 * height. With a height of 100, draggedHeight 80 and a top of 300, the threshold is 310. Rows
	 * up to the target are measured against the previous row instead. State 1 shifts the threshold
	 * by one pixel.
	 */
	public final int computeItemOffset(int position, int listPaddingTop) {
		if (position == 0) {
			return listPaddingTop;
		}
		if (position > this.targetPosition) {
			listPaddingTop += (getItemHeightWithDivider(position) - this.draggedHeight) / 2;
			return this.dragState == 1 ? listPaddingTop + 1
					: listPaddingTop;
		} else {
			listPaddingTop += (this.draggedHeight - getItemHeightWithDivider(position - 1)) / 2;
			return this.dragState == 1 ? listPaddingTop - 1
					: listPaddingTop;
		}
	}

	/**
	 * Maps a touch Y to a target row. It starts from position and its top, and walks up or down
	 * while adding each row's logical height. The result is clamped to [0, count-1].
	 */
	public final int getPositionForY(int y, int position, int listPaddingTop) {
		int itemHeight;
		// Centre of the floating image, kept inside the padded content area. For example, y 500,
		// touchOffsetY 30 and halfHeight 40 give 510.
		int dragOffset = Math.max(getPaddingTop() + this.halfHeight, Math.min(
				(getHeight() - getPaddingBottom()) - this.halfHeight,
				(y - this.touchOffsetY) + this.halfHeight));
		int dividerHeight = getDividerHeight();
		int computeItemOffset;
		switch (this.dragState) {
			// While dragging down, rows between source and target appear one slot higher. The
			// starting row is therefore remapped, and the 1 px collapsed source slot plus its
			// divider is subtracted.
			case 2:
				if (position == this.sourcePosition + 1) {
					listPaddingTop -= dividerHeight + 1;
				}
				itemHeight = position;
				if (position > this.sourcePosition && position <= this.targetPosition) {
					itemHeight = position - 1;
				}
				position = itemHeight;
				break;

			// Mirrors case 2 for dragging up. When the source is the last row, the previous row's
			// height is used instead, because no later row exists to shift.
			case 3:
				if (position == this.sourcePosition) {
					if (position == getCount() - 1) {
						int previousPosition = position - 1;
						itemHeight = getItemHeight(previousPosition);
						listPaddingTop -= previousPosition == this.targetPosition ? itemHeight - this.draggedHeight : itemHeight + dividerHeight;
						break;
					}
					listPaddingTop = dividerHeight + 1 + listPaddingTop;
				}
				if (position <= this.sourcePosition && position > this.targetPosition) {
					position++;
				}
				break;

			default:
				break;
		}
		// The centre is above the starting row's threshold, so the walk goes upward. Reaching
		// position 1 snaps the result straight to 0.
		if (dragOffset < computeItemOffset(position, listPaddingTop)) {
			while (true) {
				if (position < 0) {
					break;
				}
				itemHeight = position - 1;
				if (itemHeight <= 0) {
					position = 0;
					break;
				}
				listPaddingTop -= getItemHeightWithDivider(itemHeight);
				computeItemOffset = computeItemOffset(itemHeight, listPaddingTop);
				position = itemHeight;
				if (dragOffset >= computeItemOffset) {
					break;
				}
			}
		} else {
			int count = getCount();
			// Walks downward until the next row's threshold exceeds the centre, or until the last
			// row is reached.
			while (position < count && position != count - 1) {
				listPaddingTop += getItemHeightWithDivider(position);
				computeItemOffset = computeItemOffset(position + 1, listPaddingTop);
				if (dragOffset < computeItemOffset) {
					break;
				}
				position++;
			}
		}
		return position < 0 ? 0
				: position >= getCount() ? getCount() - 1
						: position;
	}

	/**
	 * Visible rows report their content view's current height, including any gap added to it.
	 * Off-screen rows are built through the adapter with cached convertViews. A positive fixed
	 * layout height is used as is, otherwise the row is measured unconstrained.
	 */
	public final int getItemHeight(int i) {
		int firstVisiblePosition = getFirstVisiblePosition();
		int lastVisiblePosition = getLastVisiblePosition();
		if (i >= firstVisiblePosition && i <= lastVisiblePosition) {
			FrameLayout visibleView = this.getChildContentView(i - firstVisiblePosition);
			if (visibleView == null) {
				return 0;
			}
			return visibleView.getHeight();
		}
		Adapter adapter = getAdapter();
		int itemViewType = adapter.getItemViewType(i);
		int viewTypeCount = adapter.getViewTypeCount();
		if (viewTypeCount != this.recycledViews.length) {
			this.recycledViews = new View[viewTypeCount];
		}
		View virtualChildAt;
		if (itemViewType >= 0) {
			View recycledView = this.recycledViews[itemViewType];
			if (recycledView == null) {
				virtualChildAt = adapter.getView(i, null, this);
				this.recycledViews[itemViewType] = virtualChildAt;
			} else {
				virtualChildAt = adapter.getView(i, recycledView, this);
			}
		} else {
			virtualChildAt = adapter.getView(i, null, this);
		}
		ViewGroup.LayoutParams layoutParams = virtualChildAt.getLayoutParams();
		int height = layoutParams == null ? 0
				: layoutParams.height;
		if (height > 0) {
			return height;
		}
		int measureSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
		virtualChildAt.measure(measureSpec, measureSpec);
		return virtualChildAt.getMeasuredHeight();
	}

	/**
	 * Returns a row's height plus divider as it appears while the drag is in progress. The target
	 * counts as the dragged height, and rows between source and target take their neighbour's
	 * height because they have visually shifted one slot.
	 */
	public final int getItemHeightWithDivider(int i) {
		int dividerHeight = getDividerHeight();
		if (i == this.targetPosition) {
			return this.draggedHeight + dividerHeight;
		}
		int itemHeight;
		switch (this.dragState) {
			case 2:
				if (i < this.sourcePosition || i >= this.targetPosition) {
					itemHeight = getItemHeight(i);
				} else {
					itemHeight = getItemHeight(i + 1);
					// The source slot is collapsed to 1 px, so that pixel and a divider are added
					// back.
					if (i == this.sourcePosition) {
						itemHeight += dividerHeight + 1;
					}
					// The target's content view was enlarged by draggedHeight, so that amount is
					// removed from the borrowed height.
					if (i == this.targetPosition - 1) {
						itemHeight -= this.draggedHeight;
					}
				}
				return itemHeight + dividerHeight;
			case 3:
				if (i <= this.sourcePosition && i > this.targetPosition) {
					itemHeight = getItemHeight(i - 1);
					if (i == this.sourcePosition) {
						itemHeight += dividerHeight + 1;
					}
					if (i == this.targetPosition + 1) {
						itemHeight -= this.draggedHeight;
					}
					return itemHeight + dividerHeight;
				}
			// State 3 rows outside (target, source] fall through to here.
			default:
				return getItemHeight(i) + getDividerHeight();
		}
	}

	@Override
	public final void layoutChildren() {
		// While a drag image exists, normal layout is skipped so the gaps are not reset. Code that
		// still needs layout calls super.layoutChildren or forceLayoutChildren.
		if (this.dragView == null) {
			super.layoutChildren();
		}
	}

	/**
	 * Hides and removes the floating window, then recycles the bitmap after the ImageView has let
	 * go of it. Later calls do nothing once both fields are null.
	 */
	public final void removeDragView() {
		if (this.dragView != null) {
			this.dragView.setVisibility(View.GONE);
			getWindowManager().removeView(this.dragView);
			this.dragView.setImageDrawable(null);
			this.dragView = null;
		}
		if (this.dragBitmap != null) {
			if (!this.dragBitmap.isRecycled()) {
				this.dragBitmap.recycle();
			}
			this.dragBitmap = null;
		}
	}

	/**
	 * Requires an adapter to have been set, just like addItem.
	 */
	public final synchronized void removeItem(ListEntry appEntry) {
		MenuItemAdapter inputAdapter = getInputAdapter();
		inputAdapter.remove(appEntry);
		inputAdapter.notifyDataSetChanged();
	}

	@Override
	public final boolean onInterceptTouchEvent(MotionEvent motionEvent) {
		if (this.sortListener == null) {
			return super.onInterceptTouchEvent(motionEvent);
		}
		// Dragging only starts near the leading edge of the list.
		if (!LocaleHelper.isRtl() && motionEvent.getX() > DisplayUtils.size10 * 5
				|| LocaleHelper.isRtl() && motionEvent.getX() < getWidth() - DisplayUtils.size10 * 5) {
			return super.onInterceptTouchEvent(motionEvent);
		}
		// The gesture detector is created only in remove mode 1 and is then fed every event in
		// onTouchEvent.
		if (this.gestureDetector == null && this.removeMode == 1) {
			this.gestureDetector = new GestureDetector(getContext(),
					new ViewGestureListener(this, (byte) 1));
		}
		// ACTION_DOWN. The drag handle is the View stored as the tag of the row's content view.
		// The touch must fall strictly inside the handle's screen bounds.
		if (motionEvent.getAction() == 0) {
			int x = (int) motionEvent.getX();
			int y = (int) motionEvent.getY();
			this.lastTouchY = y;
			this.downY = y;
			int pointToPosition = pointToPosition(x, y);
			if (!(pointToPosition < 0 || pointToPosition >= getCount())) {
				ActionCallback viewGroup = (ActionCallback) getChildAt(pointToPosition - getFirstVisiblePosition());
				this.touchOffsetX = x - viewGroup.getLeft();
				this.touchOffsetY = y - viewGroup.getTop();
				int rawX = (int) motionEvent.getRawX();
				int rawY = (int) motionEvent.getRawY();
				this.screenOffsetX = rawX - x;
				this.screenOffsetY = rawY - y;
				View dragHandle = (View) viewGroup.getContentView().getTag();
				if (dragHandle != null) {
					dragHandle.getLocationOnScreen(this.locationBuffer);
					if (rawX > this.locationBuffer[0] && rawY > this.locationBuffer[1]
							&& rawX < dragHandle.getWidth() + this.locationBuffer[0]) {
						if (rawY < dragHandle.getHeight() + this.locationBuffer[1] && this.draggable) {
							// A transparent cache background keeps the snapshot's empty areas
							// see-through. The bitmap is copied because the drawing cache is
							// released when caching is turned off.
							viewGroup.setDrawingCacheEnabled(true);
							int cacheBackgroundColor = viewGroup.getDrawingCacheBackgroundColor();
							viewGroup.setDrawingCacheBackgroundColor(0);
							Bitmap drawingCache = viewGroup.getDrawingCache();
							Bitmap bitmap;
							if (drawingCache == null || drawingCache.isRecycled()) {
								bitmap = null;
							} else {
								bitmap = Bitmap.createBitmap(drawingCache);
							}
							viewGroup.setDrawingCacheBackgroundColor(cacheBackgroundColor);
							viewGroup.setDrawingCacheEnabled(false);
							this.halfHeight = (this.draggedHeight = viewGroup.getHeight()) / 2;
							this.sourcePosition = pointToPosition;
							this.targetPosition = pointToPosition;
							if (getParent() != null) {
								// Stops parent views from taking the following move events away
								// from the list.
								getParent().requestDisallowInterceptTouchEvent(true);
							}
							this.dragParams = new WindowManager.LayoutParams();
							this.dragParams.gravity = Gravity.TOP | Gravity.LEFT;
							// Places the window over the row's on-screen position. The row's left
							// edge plus the list's screen offset gives the window's X.
							this.dragParams.x = (x - this.touchOffsetX) + this.screenOffsetX;
							this.dragParams.y = (y - this.touchOffsetY) + this.screenOffsetY;
							this.dragParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
							this.dragParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
							// The window neither takes focus nor receives touches, so every move
							// event keeps reaching this list.
							this.dragParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
									| WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE
									| WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
									| WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN
									| WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS;
							this.dragParams.format = PixelFormat.TRANSLUCENT;
							this.dragParams.windowAnimations = 0;
							ImageView imageView = new ImageView(getContext());
							if (this.dragBackground == null) {
								this.dragBackground =
										ThemeUtils.getDrawable(IconRes.drag_item_bg, false, false);
							}
							ViewUtils.setBackgroundCompat(imageView, this.dragBackground);
							imageView.setPadding(0, 0, 0, 0);
							imageView.setImageBitmap(bitmap);
							this.dragBitmap = bitmap;
							getWindowManager().addView(imageView, this.dragParams);
							this.dragView = imageView;
							this.dragState = 1;
							MotionEvent cancelEvent = MotionEvent.obtain(motionEvent);
							if (cancelEvent == null) {
								return true;
							}
							// ACTION_CANCEL, sent to the list's own handling so any press or
							// scroll already under way is dropped. Returning true routes later
							// events to onTouchEvent.
							cancelEvent.setAction(3);
							super.onInterceptTouchEvent(cancelEvent);
							return true;
						}
					}
				}
				// The down did not start a drag, so any leftover image from an earlier drag is
				// cleared.
				removeDragView();
			}
		}
		return super.onInterceptTouchEvent(motionEvent);
	}

	@Override
	public final void onLayout(boolean z, int i, int i2, int i3, int i4) {
		// Layout is skipped in states 1 to 3, so rows keep the gap heights that updateDragPosition
		// gave them. Layout errors are logged under "MDLV".
		if (this.dragState != 1 && this.dragState != 2 && this.dragState != 3) {
			try {
				super.onLayout(z, i, i2, i3, i4);
			} catch (Throwable e) {
				AppLogger.errorTagged("MDLV", StringUtils2.stackTraceToString(e));
			}
		}
	}

	@Override
	public final void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		if (this.dragState != 1 && this.dragState != 2 && this.dragState != 3) {
			this.lastWidthMeasureSpec = widthMeasureSpec;
			this.lastHeightMeasureSpec = heightMeasureSpec;
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
			return;
		}
		super.onMeasure(this.lastWidthMeasureSpec, this.lastHeightMeasureSpec);
	}

	@Override
	public final void onSizeChanged(int w, int h, int oldw, int oldh) {
		// Recomputes the auto-scroll zones for the new height.
		super.onSizeChanged(w, h, oldw, oldh);
		updateScrollBounds();
	}

	@Override
	protected void onDetachedFromWindow() {
		// A drag still in progress ends here, so its image window does not outlive the list.
		if (this.dragView != null) {
			this.scrollListener.stopAutoScroll();
			removeDragView();
			this.dragState = 0;
		}
		super.onDetachedFromWindow();
	}

	@Override
	public final boolean onTouchEvent(MotionEvent motionEvent) {
		if (this.gestureDetector != null) {
			this.gestureDetector.onTouchEvent(motionEvent);
		}
		// Events go through the normal list handling unless a drag image is showing.
		if (this.sortListener == null || this.dragView == null) {
			return super.onTouchEvent(motionEvent);
		}
		int x = (int) motionEvent.getX();
		int y = (int) motionEvent.getY();
		ActionCallback viewGroup;
		switch (motionEvent.getAction() & 255) {
			case 1:
			case 3:
				this.dragView.getDrawingRect(this.dropRect);
				// Release or cancel. In mode 2, a drop past three quarters of the image width
				// calls stopDrag(true). With a width of 400 that means x > 300. Mode 3 uses the
				// left quarter, x < 100.
				if (this.removeMode == 2 && x > (this.dropRect.right * 3) / 4) {
					stopDrag(true);
				} else if (this.removeMode == 3 && x < this.dropRect.right / 4) {
					stopDrag(true);
				} else {
					stopDrag(false);
				}
				invalidate();
				this.lastTouchY = y;
				break;
			case 2:
				// Until the finger has moved vertically, the source row stays visible. The first
				// move after that hides it.
				if (this.lastTouchY == this.downY) {
					FrameLayout view = getChildContentView(this.sourcePosition - getFirstVisiblePosition());
					if (view != null) {
						view.setVisibility(View.INVISIBLE);
					}
				}
				if (this.removeMode == 2) {
					int width = this.dragView.getWidth();
					// Fades out across the right half of the image. With a width of 400, x 300
					// gives alpha (400-300)/200 = 0.5.
					this.dragParams.alpha = x > width / 2
							? (width - x) / (width / 2.0f)
							: 1.0f;
				}
				if (this.removeMode == 3) {
					int width2 = this.dragView.getWidth();
					// Mirrors mode 2 on the left half. With a width of 400, x 100 gives alpha 0.5.
					this.dragParams.alpha = x < width2 / 2
							? x / (width2 / 2.0f)
							: 1.0f;
				}
				if (this.removeMode == 1) {
					this.dragParams.x = (x - this.touchOffsetX) + this.screenOffsetX;
				} else {
					this.dragParams.x = getPaddingLeft() + this.screenOffsetX;
				}
				int firstVisiblePosition = getFirstVisiblePosition();
				int lastVisiblePosition = getLastVisiblePosition();
				int paddingTop = getPaddingTop();
				if (firstVisiblePosition < 0) {
					paddingTop = ((ActionCallback) getChildAt(-firstVisiblePosition - 1)).getBottom();
				}
				int height = getHeight() - getPaddingBottom();
				if (lastVisiblePosition >= getCount()) {
					height = ((ActionCallback) getChildAt(getCount() - firstVisiblePosition)).getTop();
				}
				// Clamps the image so it never leaves the list's content area vertically.
				if (y - this.touchOffsetY < paddingTop) {
					this.dragParams.y = paddingTop + this.screenOffsetY;
				} else if ((y - this.touchOffsetY) + this.draggedHeight > height) {
					this.dragParams.y = (height + this.screenOffsetY) - this.draggedHeight;
				} else {
					this.dragParams.y = (y - this.touchOffsetY) + this.screenOffsetY;
				}
				getWindowManager().updateViewLayout(this.dragView, this.dragParams);
				// Targets are recomputed only when auto-scroll is idle. The search starts from the
				// current target row, or from the middle visible child if the target is
				// off-screen.
				if (!this.scrollListener.active) {
					int firstPosition = getFirstVisiblePosition();
					viewGroup = (ActionCallback) getChildAt(this.targetPosition - firstPosition);
					int position;
					int top;
					if (viewGroup == null) {
						position = (getChildCount() / 2) + firstPosition;
						top = ((ActionCallback) getChildAt(position - firstPosition)).getTop();
					} else {
						position = this.targetPosition;
						top = viewGroup.getTop();
					}
					if (updateDragPosition(getPositionForY(y, position, top))) {
						super.layoutChildren();
					}
				}
				// The variable is reused to hold the current scroll direction: 1 down, 0 up, -1
				// when not scrolling.
				firstVisiblePosition = this.scrollListener.active ? this.scrollListener.direction : -1;
				// Moving down inside the bottom zone starts downward scrolling, restarting it if
				// it was going up. Moving up inside the top zone does the reverse. A finger
				// between the zones stops any active scroll.
				if (y > this.lastTouchY && y > this.lowerBoundPx && firstVisiblePosition != 1) {
					if (firstVisiblePosition != -1) {
						this.scrollListener.stopAutoScroll();
					}
					this.scrollListener.startAutoScroll(1);
				} else if (y >= this.lastTouchY || y >= this.upperBoundPx || firstVisiblePosition == 0) {
					if (!(y < this.upperBoundPx || y > this.lowerBoundPx || !this.scrollListener.active)) {
						this.scrollListener.stopAutoScroll();
					}
				} else {
					if (firstVisiblePosition != -1) {
						this.scrollListener.stopAutoScroll();
					}
					this.scrollListener.startAutoScroll(0);
				}
				this.lastTouchY = y;
				return true;
			default:
				this.lastTouchY = y;
				return true;
		}
		return true;
	}

	/**
	 * Moves the gap to row i and returns false when i is already the target. A true result tells
	 * the caller to relayout the children.
	 */
	public final boolean updateDragPosition(int i) {
		if (i == this.targetPosition) {
			return false;
		}
		FrameLayout childContentView = getChildContentView(this.targetPosition - getFirstVisiblePosition());
		if (!(childContentView == null || childContentView.getLayoutParams() == null)) {
			// The previous target closes. If it was the source it collapses to 1 px, otherwise it
			// returns to WRAP_CONTENT (-2).
			int i2 = this.targetPosition == this.sourcePosition ? 1 : -2;
			if (childContentView.getLayoutParams().height != i2) {
				childContentView.getLayoutParams().height = i2;
				((ViewGroup) childContentView.getParent()).getLayoutParams().height = i2;
				FrameLayout fl = childContentView;
				boolean top = true;
				if (this.targetPosition < this.sourcePosition) {
					top = false;
				}
				setGravityTop(fl, top);
				childContentView.getParent().requestLayout();
			}
		}
		if (this.dragView != null) {
			View childContentView2 = getChildContentView(i - getFirstVisiblePosition());
			if (!(childContentView2 == null || childContentView2.getLayoutParams() == null)) {
				// Returning to the source reopens it at its natural height.
				if (i == this.sourcePosition) {
					if (childContentView2.getLayoutParams().height == 1) {
						childContentView2.getLayoutParams().height = -2;
						((ViewGroup) childContentView2.getParent()).getLayoutParams().height = -2;
						setGravityTop((FrameLayout) childContentView2, true);
						childContentView2.getParent().requestLayout();
					}
				} else if (childContentView2.getLayoutParams().height == -2) {
					// Enlarges the new target by the dragged height plus a divider. With a height
					// of 100, draggedHeight 80 and divider 2, it becomes 182. The content is
					// aligned away from the gap: top when below the source, bottom when above it.
					childContentView2.getLayoutParams().height = this.draggedHeight + childContentView2.getHeight() + getDividerHeight();
					((ViewGroup) childContentView2.getParent()).getLayoutParams().height = this.draggedHeight + childContentView2.getHeight() + getDividerHeight();
					FrameLayout fl2 = (FrameLayout) childContentView2;
					boolean top2 = true;
					if (i < this.sourcePosition) {
						top2 = false;
					}
					setGravityTop(fl2, top2);
					childContentView2.getParent().requestLayout();
				}
			}
		}
		this.targetPosition = i;
		if (this.dragView == null) {
			this.dragState = 0;
		} else if (i == this.sourcePosition) {
			this.dragState = 1;
		} else if (i >= this.sourcePosition) {
			this.dragState = 2;
		} else {
			this.dragState = 3;
		}
		return true;
	}

	/**
	 * Converts the zone fractions into pixel bounds. With paddings of 10 and a height of 610, the
	 * content is 590 px and a fraction of 1/3 gives upper 206 and lower 403.
	 */
	public final void updateScrollBounds() {
		int paddingTop = getPaddingTop();
		int height = (getHeight() - paddingTop) - getPaddingBottom();
		this.upperBound = ((double) paddingTop) + (((double) height) * this.topZoneFraction);
		this.lowerBound = (((double) paddingTop) + (((double) height) * (1.0d - this.bottomZoneFraction)));
		this.upperBoundPx = (int) this.upperBound;
		this.lowerBoundPx = (int) this.lowerBound;
		this.upperZoneHeight = this.upperBound - ((double) paddingTop);
		this.lowerZoneHeight = ((double) (paddingTop + height)) - this.lowerBound;
	}

	@Override
	public void setAdapter(ListAdapter listAdapter) {
		// The list shows the wrapper. getInputAdapter unwraps it again for edits.
		this.adapterWrapper = new AdapterWrapper(this, listAdapter);
		super.setAdapter(this.adapterWrapper);
		post(new ErrorPoster(this, (byte) 28));
	}

	public void setDragScrollStart(double d) {
		// Caps the fraction at 0.5 so the top and bottom zones cannot overlap. For example, 0.7
		// becomes 0.5. The bounds are recomputed only once the view has a height.
		this.bottomZoneFraction = d > 0.5d ? 0.5d : d;
		this.topZoneFraction = d > 0.5d ? 0.5d : d;
		if (getHeight() != 0) {
			updateScrollBounds();
		}
	}

	public void setDraggable(boolean draggable) {
		this.draggable = draggable;
	}

	/**
	 * See removeMode for the values 1, 2 and 3.
	 */
	public void setRemoveMode(int removeMode) {
		this.removeMode = removeMode;
	}

	/**
	 * A drag can only start when a listener is set, and only then does stopDrag reorder the
	 * adapter.
	 */
	public void setSortListener(OnSelectionListener listener) {
		this.sortListener = listener;
	}

	/**
	 * Calls the base layout directly, bypassing the drag check in layoutChildren.
	 */
	private void superLayoutChildren() {
		super.layoutChildren();
	}

	static {
		placeholderZero = 0;
	}
}
