package libs;

import android.app.Activity;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.util.TypedValue;
import android.view.DisplayCutout;
import android.view.MotionEvent;
import android.view.View;

import com.fenbemex.AppImpl;
import com.fenbemex.activities.BrowseActivity;
import com.fenbemex.beta.R;
import com.fenbemex.widgets.MiPager;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;

/**
 * RecyclerView-based file grid. Pinch gestures change the column width or the font size, scrolling
 * can slide the header and toolbar away, and an empty-folder message is drawn when there are no
 * items.
 */
public final class BrowseGridView extends ParentView {

	public static final int sideInset;
	public static final int minFontSize;
	public static final int maxFontSize;

	static {
		// The side inset is 1/16 of this width, dropped to 0 when half the width cannot hold
		// minListWidth, size10 and both insets. Example: width 1080 gives 67; half is 540, so the
		// inset stays only if minListWidth + size10 + 134 is under 540.
		int _mScreenWidth = DisplayUtils.getMinMaxScreenSize().x;
		int frameSize = _mScreenWidth / 16;
		if (((float) DisplayUtils.getMinMaxScreenSize().x) / 2 <= (DisplayUtils.minListWidth + DisplayUtils.size10 + (2 * frameSize))) {
			frameSize = 0;
		}
		sideInset = frameSize;

		// Pinch font limits are 10sp and 46sp in pixels, truncated. At scaledDensity 3 they are 30
		// and 138.
		minFontSize = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 10, DisplayUtils.getDisplayMetrics2());
		maxFontSize = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 46, DisplayUtils.getDisplayMetrics2());
	}

	public final Handler zoomHandler = AppUtils4.newMainHandler();
	public final Handler scrollHandler = AppUtils4.newMainHandler();
	public final Handler refreshHandler = AppUtils4.newMainHandler();
	public final GridViewCallback adapterObserver;
	/**
	 * Maps the hash of a path being left for to the path shown at that moment. Access it only
	 * while holding this map's lock.
	 */
	public final LinkedHashMap<String, String> savedPaths = new LinkedHashMap<>();
	/**
	 * Access only while holding this set's lock.
	 */
	public final HashSet<String> topPaths = new HashSet<>();
	public final int mScreenWidth;
	public final GridMessageHandler handler;
	public final Rect mFileRect;

	/**
	 * Paint for the empty message
	 */
	public final Paint mTextPaint;
	/**
	 * Last touch point
	 */
	public float touchX;
	public float touchY;
	public int metaState;
	public int buttonState;
	public int pressedPosition;
	public int scrollState;
	public int scrollPosition;
	public int scrollOffset;
	public String lastPath;
	/**
	 * Empty message
	 */
	public final String mNoFile;
	/**
	 * Width of empty message
	 */
	public final float mFilesTextLength;
	/**
	 * While true, requestLayout calls are dropped.
	 */
	public boolean suppressLayout;
	public ScrollSyncListener scrollDirectionListener;
	public boolean mNofileMessage;
	//--------Gestures--------//
	/**
	 * Pinch changes the font size
	 */
	public boolean mPinchVertical;
	/**
	 * Pinch changes the column width
	 */
	public boolean mPinchHorizontal;
	/**
	 * Pinch start distance and offsets
	 */
	public int startDistance, startDx, startDy;
	public boolean pinchEnabled;
	public int baseGridScale;
	public int baseFontSize;
	public boolean interceptTouches;
	public boolean refreshing;
	public float contentTop;
	public float contentBottom;
	public int insetWidth;

	public BrowseGridView(BrowseActivity context) {
		super(context);

		mScreenWidth = DisplayUtils.getMinMaxScreenSize().x;
		adapterObserver = new GridViewCallback(this);

		// A separate callback instance, used only by the sticky header decoration.
		final GridViewCallback listener = new GridViewCallback(this);
		final GridScrollListener adaptListener = new GridScrollListener(this);
		handler = new GridMessageHandler(this, Looper.getMainLooper());
		// Layout requests from the setters below are swallowed until line 141. Padding set here
		// falls back to plain zeros because no adapter is attached yet.
		suppressLayout = true;
		mFileRect = new Rect();

		DisplayCutout inset = Build.VERSION.SDK_INT >= 29 ? context.getWindowManager().getDefaultDisplay().getCutout() : null;
		if (inset != null) {
			// Total cutout width, subtracted from the usable width in getPageGridWidth.
			insetWidth = inset.getSafeInsetLeft() + inset.getSafeInsetRight();
			AppLogger.debugFormat("GRIDVIEW", "INSETS", StringUtils.join(insetWidth, ""));
		}

		mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		mTextPaint.setTextSize(DisplayUtils.getDimen(Dimens2.no_file_text_size));
		// Secondary text colour at alpha 130 of 255.
		mTextPaint.setColor(ColorMath.withAlpha(ThemeUtils.getColor("TEXT_GRID_SECONDARY", "#000000"), 130));
		final int thumbColor = ThemeUtils.getColor("TINT_SCROLL_THUMBS", "#000000");
		mNoFile = LocaleHelper.getString(R.string.no_item);
		// Measured once; the text and paint do not change afterwards.
		mFilesTextLength = mTextPaint.measureText(mNoFile);

		this.setItemAnimator(null);
		this.setLayoutManager(new Cursor2(this));
		this.setVerticalScrollBarEnabled(true);
		this.setItemViewCacheSize(10);
		this.setPadding(0, 0, 0, 0);
		this.setFadingEdgeLength(0);
		this.setThumbColor(thumbColor);
		this.setTrackColor(ThemeUtils.getColor("TINT_PROGRESS_TRACK", "#000000"));
		this.setPopupBgColor(thumbColor);
		this.setPopupTextColor(ThemeUtils.getColor("TEXT_SCROLL_OVERLAY", "#000000"));
		this.setStateChangeListener(new GridViewCallback(this));
		AccessibilityUtils.setImportance(this, 0);

		if (__onScrollListeners == null) {
			__onScrollListeners = new ArrayList<>();
		}
		__onScrollListeners.add(adaptListener);
		suppressLayout = false;

		this.addDecoration(new StickyHeaderDecoration(listener));

		if (DeviceInfo.supportsViewTweaks()) {
			ViewTweaks.apply(this);
		}
	}

	/**
	 * Zooming, and with it the side inset, is off in full-width and wide layouts.
	 */
	public static boolean canZoom() {
		return DeviceInfo.exists() && !AppImpl.storage.isFullDualPanel() && !AppImpl.storage.isDualPanel();
	}

	public static int getMinFontSize() {
		return BrowseGridView.minFontSize;
	}

	/**
	 * Needs an adapter, because it is dereferenced unchecked. Leaving zoom marks the visible items
	 * for redraw.
	 */
	public void setZooming(boolean enableFlag) {
		boolean wasZoom = isZooming();
		ThumbnailLoader.sLowMemory = enableFlag;
		getIAdapter().zooming = enableFlag;

		if (wasZoom && !enableFlag) {
			markVisibleDirty(false);
		}
	}

	public final boolean isPathTop() {
		if (getIAdapter() != null) {
			synchronized (topPaths) {
				return topPaths.contains(getIAdapter().path);
			}
		}
		return false;
	}

	public final boolean isZooming() {
		return getIAdapter() != null && getIAdapter().zooming;
	}

	/**
	 * Reports focus as handled without passing it to any child.
	 */
	@Override
	public final boolean onRequestFocusInDescendants(final int direction, final Rect previouslyFocusedRect) {
		return true;
	}

	@Override
	public final void onLayout(final boolean changed, final int l, final int t, final int r, final int b) {
		// Child layout requests made during this pass are dropped, so they cannot schedule another
		// pass.
		suppressLayout = true;
		super.onLayout(changed, l, t, r, b);
		suppressLayout = false;
	}

	/**
	 * On touch events.
	 */
	@Override
	public final boolean onInterceptTouchEvent(MotionEvent e) {
		// Coordinates are truncated to whole pixels.
		touchX = (int) e.getX();
		touchY = (int) e.getY();
		metaState = e.getMetaState();
		// getButtonState is only called where the platform supports it.
		if (DeviceInfo.supportsButtonState()) {
			buttonState = e.getButtonState();
		}
		// While interceptTouches is set, children keep receiving events and onTouchEvent consumes
		// the rest without scrolling.
		if (interceptTouches) {
			return false;
		}

		return super.onInterceptTouchEvent(e);
	}

	/**
	 * Blocks vertical scrolling during a zoom so a pinch does not also scroll the list.
	 */
	@Override
	public final boolean canScrollVertically(int direction) {
		return !isZooming() && super.canScrollVertically(direction);
	}

	/**
	 * On touch events.
	 */
	@Override
	public final boolean onTouchEvent(MotionEvent e) {
		touchX = (int) e.getX();
		touchY = (int) e.getY();
		metaState = e.getMetaState();
		if (DeviceInfo.supportsButtonState()) {
			buttonState = e.getButtonState();
		}
		if (interceptTouches) {
			return true;
		}

		return super.onTouchEvent(e);
	}

	@Override
	public final void requestLayout() {
		if (!suppressLayout) {
			super.requestLayout();
		}
	}

	/**
	 * Keeps one entry per path in section 1. With the global style the whole section is cleared
	 * and the entry is keyed "/". Width and font size are written only for non-global styles with
	 * non-default values, e.g. "view=NAME\nwidth=240\nfont_size=42".
	 */
	public final void saveViewStyle(KeyTypeInfo style, boolean global) {
		if (this.getIAdapter() == null) {
			return;
		}

		String p = getIAdapter().path;

		if (AppImpl.storage.isChangeViewGlobally()) {
			p = "/";
			AppImpl.zipHelper.clearByPid(1);
		} else {
			AppImpl.zipHelper.removeEntry(1, p);
		}

		AppImpl.zipHelper.insertEntry(
			1,
			p,
			"",
			"",
			"",
			"view=" + ViewDefaults.viewMode(style.type) + "\n" +
				((!global && style.count > 0) ? "width=" + style.count + "\n" : "") +
				((!global && style.depth != DisplayUtils.primaryTextSize) ? "font_size=" + style.depth : ""
				)
		);
	}

	/**
	 * Does nothing without p (a listing started with no path to go to), without an adapter or when p is the current path.
	 */
	public final void rememberPath(String p) {
		if (p == null || getIAdapter() == null || p.equals(getIAdapter().path)) {
			return;
		}
		synchronized (savedPaths) {
			savedPaths.put("" + StringUtils2.hashString(p), getIAdapter().path);
		}
	}

	/**
	 * Points the adapter at p before a navigation that opens the adapter's path. Does nothing
	 * without an adapter.
	 */
	public final void setPath(String p) {
		if (getIAdapter() != null) {
			getIAdapter().setPath(p, null);
		}
	}

	public final void applyLayout(final int columns, final int spanRatio) {
		this.getLayManager().setSpanCount(columns);
	}

	public final void updateStyle(final KeyTypeInfo style, final boolean refresh) {
		if (this.getIAdapter() != null) {
			this.getIAdapter().setStyle(style);
		}

		if (refresh) {
			refreshAdapter();
		}
	}

	/**
	 * Covers positions from the first visible one up to, but not including, last visible +
	 * extraCount (a negative extraCount counts as 0), capped at getCount. Example: first 4, last
	 * 12, extraCount 2, count 100 gives 4..13. Refreshes only when the range is non-empty.
	 */
	/** Scrolls to a state BaseFileModel.getScrollState took: now, or after the pending layout. */
	public final void restoreScrollState(final android.graphics.Point state, boolean now) {
		if (state == null || state.x < 0) {
			return;
		}
		if (now) {
			scrollToPosition(state.x, state.y);
		} else {
			post(() -> scrollToPosition(state.x, state.y));
		}
	}

	public final void markVisibleDirty(boolean removeScrolling) {
		BaseFileModel adapter = getIAdapter();
		if (adapter == null) {
			return;
		}

		int start = getFirstVisiblePosition();
		final int end = Math.min(Math.max(0, adapter.itemCount) + getLastVisiblePosition(), adapter.getCount());
		if (start >= 0 && end > start) {
			while (start < end) {
				final FileEntry7 fileEntry = adapter.getItem(start);
				if (fileEntry != null) {
					fileEntry.needsUpdate = true;
					// Bit 4 is cleared only for thumbnailed entries whose thumbnailTime is 0, and
					// only when removeScrolling is set.
					if (fileEntry.hasThumbnail && removeScrolling) {
						if (fileEntry.thumbnailTime == 0) {
							fileEntry.flags &= ~4;
						}
					}
				}
				start++;
			}
			refreshAdapter();
		}
	}

	/** The cell under the point (x, y) of this view, the topmost one where cells overlap, or null. */
	public final View findChildAt(float x, float y) {
		for (int i = getChildCount() - 1; i >= 0; i--) {
			final View child = getChildAt(i);
			final float left = child.getLeft() + child.getTranslationX();
			final float top = child.getTop() + child.getTranslationY();
			if (x >= left && x <= left + child.getWidth() && y >= top && y <= top + child.getHeight()) {
				return child;
			}
		}
		return null;
	}

	/**
	 * Drops the cell views kept for reuse and asks for a new layout pass, so the cells that come
	 * into view are built again with the current theme and sizes.
	 */
	public final void resetLayout() {
		suppressLayout = false;
		animator.clear();
		requestLayout();
	}

	public final void refreshAdapter() {
		// Layout is re-enabled first so the layout caused by the refresh is not dropped.
		suppressLayout = false;
		if (getIAdapter() != null) {
			getIAdapter().notifyDataSetChanged();
		}
	}

	/**
	 * Needs an adapter. Bars stay put when scrolling down while pinned with the first item not
	 * fully visible. Otherwise offsets move against scrollY and are clamped to [-height, 0].
	 * Example: header height 150, offset -100, scrollY 80 gives -150.
	 */
	public final void updateScroll(float scrollY) {
		getIAdapter().flushFade();
		final boolean scrollUp = scrollY < 0;
		if (AppImpl.storage.isTransitionByScroll() && scrollDirectionListener != null) {
			final boolean firstVisible = getFirstCompletelyVisiblePosition() == 0;
			if (!scrollUp && scrollDirectionListener.isScrollLocked() && !firstVisible) {
				// Do nothing
			} else {
				// Scroll stuff down too (subtract scroll value from position instead of adding it)
				// & make sure it does not go over extreme positions (bottom=0, top=-boundary)
				if (AppImpl.storage.autoHideTabBar() || AppImpl.storage.autoHideToolbar()) {
					scrollDirectionListener.setOffsetY(Math.min(0, Math.max(scrollDirectionListener.getOffsetY() - scrollY, -DisplayUtils.getHeaderHeight(false))));
				}

				if (AppImpl.storage.isShowToolBar()) {
					if (AppImpl.storage.autoHideToolbar()) {
						scrollDirectionListener.setVelocityY(Math.min(0, Math.max(scrollDirectionListener.getVelocityY() - scrollY, -DisplayUtils.toolBarHeight)));
					}
				}
			}
			if (!suppressLayout) {
				scrollDirectionListener.onScroll(this, scrollY, scrollUp, firstVisible);
			}
		}
	}

	/**
	 * Adapters must be BaseFileModel. The observer is attached before the adapter is installed.
	 */
	@Override
	public void setAdapter(RecyclerAdapter adapter) {
		if (adapter != null) {
			((BaseFileModel) adapter).setObserver(adapterObserver);
		}
		super.setAdapter(adapter);
	}

	/**
	 * For a zoomable thumbnail grid (style 16 or 32), left and right become sideInset and the
	 * requested values are ignored. If sideInset is 0, the requested padding is used.
	 */
	@Override
	public final void setPadding(final int l, final int t, final int r, final int b) {
		BaseFileModel af = getIAdapter();
		int p = 0;
		if (af != null) {
			if (canZoom() && af.getStyle().isMid()) {
				p = sideInset;
			}
			if (p > 0) {
				super.setPadding(p, t, p, b);
				return;
			}
		}
		super.setPadding(l, t, r, b);
	}

	/**
	 * A second finger down, with pinch to zoom on, starts a pinch: its start span and the style's
	 * column width and font size are kept, the touch is cancelled for the items, and until the
	 * last finger is up each move goes to handlePinch; the end saves the style (message 1).
	 */
	@Override
	public final boolean dispatchTouchEvent(MotionEvent event) {
		int action = event.getActionMasked();
		if (!pinchEnabled) {
			if (action != MotionEvent.ACTION_POINTER_DOWN || event.getPointerCount() != 2 || getIAdapter() == null
					|| !AppImpl.storage.isPinchToZoom()) {
				return super.dispatchTouchEvent(event);
			}
			startDx = Math.abs((int) (event.getX(0) - event.getX(1)));
			startDy = Math.abs((int) (event.getY(0) - event.getY(1)));
			startDistance = (int) Math.sqrt(startDx * startDx + startDy * startDy);
			baseGridScale = getIAdapter().getStyle().count;
			baseFontSize = getIAdapter().getStyle().depth;
			mPinchHorizontal = false;
			mPinchVertical = false;
			pinchEnabled = true;
			setZooming(true);
			MotionEvent cancel = MotionEvent.obtain(event);
			cancel.setAction(MotionEvent.ACTION_CANCEL);
			super.dispatchTouchEvent(cancel);
			cancel.recycle();
		} else if (action == MotionEvent.ACTION_MOVE) {
			handlePinch(event);
		} else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
			pinchEnabled = false;
			setZooming(false);
			handler.sendEmptyMessage(1);
		}
		return true;
	}

	/**
	 * Every failure, including a zero target width, ends in the catch and returns false.
	 */
	public final boolean handlePinch(MotionEvent event) {
		try {
			if (!pinchEnabled || event.getPointerCount() <= 1) {
				return false;
			}
			final int dx = (int) (event.getX(0) - event.getX(1));
			final int dy = (int) (event.getY(0) - event.getY(1));
			// Change in finger span since the pinch began. No change, no update.
			final int distance = (int) Math.sqrt(dy * dy + dx * dx) - startDistance;
			if (distance == 0) {
				return false;
			}
			final int accumDx = Math.abs(Math.abs(dx) - startDx);
			final int accumDy = Math.abs(Math.abs(dy) - startDy);
			final BaseFileModel adapter = getIAdapter();
			if (adapter == null) {
				return false;
			}

			// Once a direction is chosen it stays locked until the flags are cleared.
			if (!mPinchVertical && (mPinchHorizontal || accumDx > accumDy)) {
				// Horizontal: change columns via ratio
				mPinchHorizontal = true;
				// Every 200 px of spread doubles the target column width. Example: base 300,
				// spread -200 gives target 150, so span 1080/150 = 7 and width 154.
				final double ratio = Math.pow(2.0, distance / 200f);
				final int currentWidth = getPageGridWidth();
				final int newSpan = Math.max(1, currentWidth / (int) (baseGridScale * ratio));
				if (newSpan != getLayManager().getSpanCount()) {
					final int computedW = (int) ((float) currentWidth / newSpan);
					// Only style 32 may grow cells past the screen width; no cell gets narrower than an icon.
					if (computedW > mScreenWidth && !adapter.getStyle().isWide()) {
						// Do nothing
					} else if (computedW != adapter.getStyle().count && computedW >= DisplayUtils.iconSize) {
						adapter.getStyle().bits = newSpan;
						adapter.getStyle().count = computedW;
						updateStyle(adapter.getStyle(), true);
						// Cancels a pending message 1 after each applied change.
						handler.removeMessages(1);
						return true;
					}
				}
				return false;
			}
			// Neither direction is locked and horizontal movement is at least as large, so nothing
			// changes.
			if (!mPinchVertical && accumDy <= accumDx) {
				return false;
			}
			// Vertical: change font size
			mPinchVertical = true;
			// Every 220 px doubles the font size; base 42 with spread 220 gives 84. Style type 32
			// allows up to six times maxFontSize.
			final double ratio = Math.pow(2.0, distance / 220f);
			final int newSize = (int) (baseFontSize * ratio);
			if (newSize == adapter.getStyle().depth || newSize > (adapter.getStyle().type == 32 ? maxFontSize * 6 : maxFontSize) || newSize < getMinFontSize()) {
				return false;
			}
			adapter.getStyle().depth = newSize;
			updateStyle(adapter.getStyle(), true);
			handler.removeMessages(1);
			return true;
		} catch (Throwable th) {
			return false;
		}
	}

	@Override
	public final void onSizeChanged(final int w, final int h, final int oldw, final int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// Recomputes the empty-message bounds for the new size.
		getEmptyRect();
		if (getHeight() > 0) {
			getEmptyRect();
		}
		invalidate();
	}

	@Override
	public final void draw(Canvas canvas) {
		final Paint tp = mTextPaint;
		final Rect b = mFileRect;

		try {
			canvas.save();

			// Clips drawing to the band between the header offset and the bottom bar so items do
			// not show under the bars.
			this.contentTop = (float) getPaddingTop() + (this.scrollDirectionListener != null ? this.scrollDirectionListener.getOffsetY() : 0.0f) - 0.0f;
			this.contentBottom = (float) ((AppImpl.storage.autoHideToolbar() || AppImpl.storage.isBottomBar()) && AppImpl.storage.isShowToolBar() ? getPaddingBottom() : 0)
				+ (this.scrollDirectionListener != null ? this.scrollDirectionListener.getVelocityY() : 0.0f);
			this.setClipInsets((int) this.contentTop, (int) this.contentBottom);
			canvas.clipRect(0.0f, this.contentTop, (float) this.getWidth(), (float) this.getHeight() - this.contentBottom);

			super.draw(canvas);

			canvas.restore();
			// While refreshing, redraws every frame and never draws the empty message.
			if (this.refreshing) {
				this.invalidate();
				return;
			}
			if (this.mNofileMessage) {

				// Drawn after restore, so the message is not clipped. The text baseline sits one
				// text size plus size3 below the icon.
				ThemeUtils.getGridIconEmpty().setBounds(b.left, b.top, b.right, b.bottom);
				ThemeUtils.getGridIconEmpty().draw(canvas);

				canvas.drawText(this.mNoFile, (getWidth() - this.mFilesTextLength) / 2, b.bottom + tp.getTextSize() + DisplayUtils.size3, tp);
			}

		} catch (Throwable th) {
			// Draw errors are logged, never rethrown.
			AppLogger.errorFormat("GRIDVIEW", "DRAW", StringUtils.getMessage(th));
		}
	}

	public final void setEmptyVisible(final boolean visible) {
		// The message is never shown while refreshing.
		this.mNofileMessage = visible && !this.refreshing;
		this.getEmptyRect();
		this.invalidate();
	}

	public final void setRefreshingState(final boolean refresh) {
		if (this.getParent() instanceof SlidingPanelHost) {
			((SlidingPanelHost) this.getParent()).setRefreshing(refresh);
		}
		this.refreshing = refresh;
		// Starting a refresh hides the empty message; ending one does not bring it back.
		if (refresh) {
			this.mNofileMessage = false;
		}
		this.invalidate();
	}

	/**
	 * Centres the empty icon, raised by 2 * size10. Example: view 1080x1920, icon 200x200, size10
	 * 30 gives (440, 800, 640, 1000).
	 */
	public void getEmptyRect() {
		final int width = ThemeUtils.getGridIconEmpty().getIntrinsicWidth();
		final int height = ThemeUtils.getGridIconEmpty().getIntrinsicHeight();
		final int left = (this.getWidth() - width) / 2;
		final int top = (this.getHeight() - height) / 2 - DisplayUtils.size10 * 2;
		final Rect b = mFileRect;
		b.left = left;
		b.top = top;
		b.right = left + width;
		b.bottom = top + height;
	}

	public void setScrollDirectionChanged(ScrollSyncListener listener) {
		this.scrollDirectionListener = listener;
	}

	public int getVerticalScrollThumbY() {
		return computeVerticalScrollOffset();
	}

	public Point getFirstOffsetAndPosition() {
		View child = null;
		try {
			child = getFirstVisibleChild();
		} catch (Throwable ignored) {
		}
		// x is the child top relative to the layout manager's top offset, y is its position. Gives
		// (0,0) when no child is found or the lookup throws.
		return child == null ? new Point(0, 0) : new Point((child.getTop() - getLayManager().getTopOffset()), ParentView.getPosition(child));
	}

	public BaseFileModel getIAdapter() {
		if (this.getAdapter() != null) {
			return (BaseFileModel) this.getAdapter();
		}
		return null;
	}

	/**
	 * Returns 0 outside an Activity. Subtracts padding, cutouts and the side panel. In split mode
	 * the gap is removed and the rest halved, e.g. window 2000, panel 300, gap 20 gives 840.
	 */
	public int getPageGridWidth() {
		if (!(this.getContext() instanceof Activity)) {
			return 0;
		}
		final int showExtra = AppImpl.storage.isFixedDrawer() ? DisplayUtils.getCellWidth() : 0;
		int windowWidth = DisplayUtils.getWindowSize((Activity) this.getContext()).x;
		windowWidth = windowWidth - (this.getPaddingLeft() + this.getPaddingRight());
		windowWidth = windowWidth - Math.abs(insetWidth);
		if (MiPager.isSplit()) {
			final int width = (windowWidth - MiPager.dividerWidth - showExtra) / 2;
			return width;
		}
		return (windowWidth - showExtra);
	}

	public Cursor2 getLayManager() {
		return this.getLayoutManager();
	}

	// Names that other classes call these members by.
	public final int getCount() { return getIAdapter().getItemCount(); }
}
