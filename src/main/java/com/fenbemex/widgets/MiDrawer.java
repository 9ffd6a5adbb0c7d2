/*
 * Hosts a left side panel (drawer_left, holding drawer_bar) and a main page (main_page), and lets
 * the panel either slide over the page or sit pinned beside it when storage reports a fixed
 * drawer. The sliding position lives in drawerLeft, from -drawerWidth (hidden) to 0 (fully shown);
 * setDrawerLeft moves the panel and derives viewOffset, which drawChild uses to dim the page.
 * onInterceptTouchEvent decides whether a gesture belongs to the drawer, onTouchEvent drags it,
 * and release calls animateDrawer to start the Scroller, which computeScroll steps until it
 * commits opened and notifies the listener. In pinned mode the panel is simply shown or gone, and
 * updateMainPageOffset shifts the page by a left margin instead. onFinishInflate must run first,
 * since it looks up the child views the other methods use.
 */
package com.fenbemex.widgets;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.accessibility.AccessibilityEvent;
import android.view.animation.Interpolator;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.Scroller;

import com.fenbemex.AppImpl;
import com.fenbemex.activities.BrowseActivity;

import java.util.Collections;
import java.util.List;

import libs.InsetHelper;
import libs.ActionCallback;
import libs.BarState;
import libs.BrowseStateListener;
import libs.ViewScroller;
import libs.LocaleHelper;
import libs.DefaultAuth;
import libs.Marker8;
import libs.BrowseDrawerController;
import libs.ViewIds;
import libs.DisplayUtils;
import libs.ViewUtils;
import libs.DeviceInfo;
import libs.AccessibilityUtils;
import libs.ThemeUtils;
import com.fenbemex.beta.R;
import libs.IconRes;
import libs.StringUtils2;
import libs.AppLogger;

public class MiDrawer extends FrameLayout {
	/**
	 * Static, so it is shared by every instance; set from the inflated panel and by pinned
	 * open/close.
	 */
	public static boolean drawerVisible;
	/**
	 * Vertical band where a closed drawer can be grabbed at its edge: touches above topLimit or
	 * within bottomLimit of the bottom start no edge drag. Stays -1 until updateDimensions runs.
	 */
	public int topLimit = -1;
	public int bottomLimit;
	public MiPager pager;
	/**
	 * opened is the committed state; animating is true while the scroller runs and also during a
	 * finger drag; targetOpen is what computeScroll commits when the scroll ends.
	 */
	public boolean opened;
	public boolean animating;
	public boolean targetOpen;
	public float drawerLeft;
	/**
	 * 0 when the panel is hidden, 1 when fully shown.
	 */
	public float viewOffset;
	public Marker8 drawerListener;
	public final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	public LinearLayout leftPanel;
	public ViewGroup drawerBar;
	public ViewGroup mainPage;
	public float downX;
	public float downY;
	public float lastX;
	public boolean tracking;
	public boolean horizontalDrag;
	public final Scroller scroller;
	public VelocityTracker velocityTracker;
	public final int drawerWidth;
	public float edgeWidth;
	public final int minFlingVelocity;
	public final int touchSlop;
	public Drawable background;
	public String labelText;
	public int labelColor;
	public final PointF labelPos = new PointF();
	public int insetBottom;
	public final Rect exclusionRect = new Rect();
	/**
	 * Wraps the one exclusionRect, so onLayout only mutates the rect and passes the same list
	 * again.
	 */
	public final List exclusionRects = Collections.singletonList(exclusionRect);

	public MiDrawer(Context context) {
		this(context, null);
	}

	public MiDrawer(Context context, AttributeSet attrs) {
		super(context, attrs);

		drawerWidth = DisplayUtils.getCellWidth();
		scroller = new Scroller(getContext(), (Interpolator) ThemeUtils.loadAnimation(false, ViewIds.drawer_interpolator));

		final ViewConfiguration configuration = ViewConfiguration.get(getContext());
		minFlingVelocity = configuration.getScaledMinimumFlingVelocity();
		touchSlop = configuration.getScaledTouchSlop();

		setAlwaysDrawnWithCacheEnabled(false);

		if (DeviceInfo.needsInsetFix()) {
			InsetHelper.apply(this);
		}
	}

	/**
	 * The page is shifted by the drawer width only when pinned and the panel is not gone; a
	 * sliding drawer overlays the page, so its margin stays 0.
	 */
	private int getLeftMargin() {
		return AppImpl.storage.isFixedDrawer() && leftPanel.getVisibility() != View.GONE ? drawerWidth : 0;
	}

	private void setDrawerViewOffset(float offset) {
		if (viewOffset != offset) {
			viewOffset = offset;
		}
	}

	private void setScrollLeft(float newLeft) {
		setDrawerLeft(newLeft, false);
	}

	/**
	 * Both isClosed and isOpen are false while animating, so during motion callers see neither
	 * state.
	 */
	public final boolean isClosed() {
		return !opened && !animating;
	}

	public final boolean isOpen() {
		return opened && !animating;
	}

	public final void updateDimensions() {
		// A pinned panel wraps its content width; a sliding panel matches the parent.
		FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(AppImpl.storage.isFixedDrawer() ? ViewGroup.LayoutParams.WRAP_CONTENT : ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		leftPanel.setLayoutParams(lp);

		edgeWidth = DisplayUtils.dpUnit * 2;
		int actionSize = DisplayUtils.toolBarHeight;
		// Example with the bar on top: page top 0, toolbar 56 and header H give topLimit 56 + H;
		// with the bar at the bottom, bottomLimit becomes two toolbar heights.
		topLimit = mainPage.getTop() + (AppImpl.storage.isBottomBar() ? 0 : actionSize) + DisplayUtils.getHeaderHeight(true);
		bottomLimit = (!AppImpl.storage.isBottomBar() ? 0 : actionSize) + DisplayUtils.toolBarHeight;
	}

	@Override
	public final void computeScroll() {
		// Skipped while tracking, so the scroller cannot overwrite a position the finger is
		// setting.
		if (animating && !tracking) {
			animating = scroller.computeScrollOffset();
			if (animating) {
				setScrollLeft(scroller.getCurrX());
			} else {
				// Snaps to the exact end position so scroller rounding cannot leave the panel
				// partly shown.
				opened = targetOpen;
				setScrollLeft(opened ? 0 : -drawerWidth);
				if (opened) {
					// The state change is announced from the panel when it opens and from this
					// layout when it closes.
					leftPanel.sendAccessibilityEvent(AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED);
					if (drawerListener != null) {
						((BrowseStateListener) drawerListener).onOpened();
					}
				} else {
					sendAccessibilityEvent(AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED);
					if (drawerListener != null) {
						((BrowseStateListener) drawerListener).onClosed();
					}
				}
			}
		}
	}

	/**
	 * force makes the panel position, offset and visibility be recomputed even when the panel's
	 * left already equals newLeft. Example with drawerWidth 300: newLeft -150 gives offset 0.5,
	 * and newLeft -300 gives 0, which hides the panel.
	 */
	public final void setDrawerLeft(float newLeft, boolean force) {
		drawerLeft = newLeft;
		if (force || leftPanel.getLeft() != newLeft) {
			// offsetLeftAndRight moves by a delta, so the target is turned into a shift from the
			// current left, truncated to int.
			leftPanel.offsetLeftAndRight((int) drawerLeft - leftPanel.getLeft());
			float offset = (newLeft + drawerWidth) / drawerWidth;
			setDrawerViewOffset(offset);
			int newVis = offset != 0 ? View.VISIBLE : View.INVISIBLE;
			if (leftPanel.getVisibility() != newVis) {
				leftPanel.setVisibility(newVis);
			}
		}
		// A redraw is requested even when nothing moved, so the page dimming stays in step with
		// viewOffset.
		if (DeviceInfo.hasPostOnAnimation()) {
			postInvalidateOnAnimation();
		} else {
			postInvalidate();
		}
	}

	@Override
	public final void dispatchDraw(Canvas canvas) {
		// Child drawing errors are logged instead of thrown, so the label below is still
		// attempted.
		try {
			super.dispatchDraw(canvas);
		} catch (Throwable th) {
			AppLogger.errorTagged("DRAWER", StringUtils2.stackTrace(th));
		}

		try {
			// The label is drawn only with a pager, non-empty text and a background whose bitmap,
			// if it has one, still exists and is not recycled, because drawing a recycled bitmap
			// throws.
			if (pager != null && !StringUtils2.isEmpty(labelText) && background != null && (!(background instanceof BitmapDrawable) || (((BitmapDrawable) background).getBitmap() != null && !((BitmapDrawable) background).getBitmap().isRecycled()))) {
				background.draw(canvas);

				paint.setColor(labelColor);
				canvas.drawText(labelText, labelPos.x, labelPos.y, paint);
			}
		} catch (Throwable th) {
			AppLogger.errorFormat("DRAWER", "T", StringUtils2.stackTrace(th));
		}
	}

	@Override
	public final boolean drawChild(Canvas canvas, View child, long drawingTime) {
		try {
			final int width = getWidth();
			// Only the main page is clipped, to the full bounds of this layout, and only it is
			// dimmed.
			final boolean drawContent = child == mainPage;

			int clipLeft = 0;

			int clipRight = width;
			int clipTop = 0;

			int clipBottom = getHeight();

			final int restoreCount = canvas.save();
			if (drawContent) {
				canvas.clipRect(clipLeft, clipTop, clipRight, clipBottom);
			}

			final boolean result = super.drawChild(canvas, child, drawingTime);

			canvas.restoreToCount(restoreCount);

			if (!AppImpl.storage.isFixedDrawer()) {
				if (viewOffset > 0 && drawContent) {
					// Alpha 0x99 (153) is scaled by viewOffset and shifted into the top byte to
					// give translucent black; viewOffset 0.5 gives 76, so the color is 0x4C000000.
					final int baseAlpha = (int) (0x99 * viewOffset);
					final int imag = baseAlpha << 24;
					paint.setColor(imag);
					canvas.drawRect(0, 0, width, getHeight(), paint);
				}
			}

			// A pinned, visible panel casts a shadow from the bar's right edge over the full
			// height; the drawable is loaded once and kept in ThemeUtils.barShadow.
			if (AppImpl.storage.isFixedDrawer() && leftPanel.getVisibility() == View.VISIBLE && ThemeUtils.shadowEnabled) {
				int offset = drawerBar.getRight();
				ThemeUtils.barShadow = ThemeUtils.barShadow == null ? ThemeUtils.getDrawable(IconRes.bar_shadow_right, true, false) : ThemeUtils.barShadow;
				ThemeUtils.barShadow = ThemeUtils.barShadow == null ? ThemeUtils.getDrawable(IconRes.bar_shadow_right, true, false) : ThemeUtils.barShadow;
				ThemeUtils.barShadow.setBounds(offset, 0, offset + ThemeUtils.barShadow.getMinimumWidth(), getHeight());
				(ThemeUtils.barShadow == null ? ThemeUtils.getDrawable(IconRes.bar_shadow_right, true, false) : ThemeUtils.barShadow).draw(canvas);
			}

			return result;
		} catch (Throwable e) {
			AppLogger.errorTagged("DRAWER", StringUtils2.stackTrace(e));
			return false;
		}
	}

	/**
	 * openCall permits a timed animation; without it the drawer jumps straight to the target.
	 * Requests are ignored while the pager scrolls.
	 */
	public final void animateDrawer(boolean openCall, boolean open) {
		if (pager != null && pager.isScrolling()) {

			return;
		}

		// Pinned mode has no animation: the panel is toggled between visible and gone, the
		// listener is told, and the page margin is reapplied.
		if (AppImpl.storage.isFixedDrawer()) {
			int vis = open ? View.VISIBLE : View.GONE;
			if (leftPanel.getVisibility() != vis) {
				leftPanel.setVisibility(vis);
				drawerVisible = open;
			}
			if (open) {
				if (drawerListener != null) {
					((BrowseStateListener) drawerListener).onOpened();
				}
			} else {
				if (drawerListener != null) {
					((BrowseStateListener) drawerListener).onClosed();
				}
			}

			updateMainPageOffset();
			return;
		}
		// Stops any running scroll so a new one starts from the current drawerLeft.
		if (!scroller.isFinished()) {
			scroller.forceFinished(true);
		}
		targetOpen = open;
		tracking = false;
		// If a scroll is already running, only targetOpen changes; because the scroller was just
		// force-finished, the next computeScroll commits and snaps to the new target.
		if (!animating) {
			animating = true;

			// When motion starts, the drawer list's active action callback has its two
			// ViewScrollers stopped at their end values and menu state 1 reset, and the current
			// grid and activity flags are set for a moving drawer.
			if (drawerListener != null) {
				BrowseDrawerController bdc = ((BrowseStateListener) drawerListener).host;
				bdc.exitPrimed = false;
				BrowseActivity b = bdc.activity;
				if (!AppImpl.storage.isFixedDrawer()) {
					BarState bl = bdc.drawerList;
					if (bl != null && bl.actionCallback != null && bl.actionCallback.isActive()) {
						ActionCallback dbg = bl.actionCallback;
						if (dbg.isScrolling()) {
							ActionCallback auth = dbg;
							ViewScroller first = (ViewScroller) auth.first;
							first.currY = first.currVelocity;
							first.finished = true;
							ViewScroller second = (ViewScroller) auth.second;
							second.currY = second.currVelocity;
							second.finished = true;
						}
						if (dbg.menuState == 1) {
							dbg.menuState = 0;
							dbg.updateMenu(0);
						}
					}
					b.getCurrentGrid().interceptTouches = true;
					b.flags.drawerMoving = true;
				}
			}

			// 150 ms only when animation is requested, enabled in storage and the drawer is not
			// already at its target; otherwise 0.
			final int duration = openCall && AppImpl.storage.isAnimations() && (targetOpen && drawerLeft < 0 || !targetOpen && drawerLeft > -drawerWidth) ? 150 : 0;
			int d = duration < 100 ? 0 : duration;
			final int sx = (int) drawerLeft;
			// The distance reaches the target from sx: opening from -300 moves +300, closing from
			// -100 moves -300 - (-100) = -200. With zero duration the scroller ends at once and
			// computeScroll snaps.
			scroller.startScroll(sx, 0, d == 0 ? 0 : (!targetOpen ? -drawerWidth - sx : -sx), 0, d);
			if (DeviceInfo.hasPostOnAnimation()) {
				postInvalidateOnAnimation();
			} else {
				postInvalidate();
			}
		}
	}

	/**
	 * The bar is removed before it is re-added, at the last index for a bottom bar or index 0 for
	 * a top bar, sized drawerWidth by the toolbar height.
	 */
	public final void attachBar() {
		leftPanel.removeView(drawerBar);
		leftPanel.addView(drawerBar, AppImpl.storage.isBottomBar() ? leftPanel.getChildCount() : 0, new ViewGroup.LayoutParams(drawerWidth, DisplayUtils.toolBarHeight));
		ViewUtils.setBackground(drawerBar, ThemeUtils.getDrawable(IconRes.bar_main, true, false));
		AccessibilityUtils.setLayoutDirection(drawerBar, LocaleHelper.isRtl() ? View.LAYOUT_DIRECTION_RTL : View.LAYOUT_DIRECTION_LTR);
	}

	@Override
	public final boolean fitSystemWindows(Rect insets) {
		if (DeviceInfo.needsInsetFix()) {
			// The bottom inset is recorded so onMeasure can shrink the measured height by it.
			insetBottom = insets.bottom;
		}
		return super.fitSystemWindows(insets);
	}

	/** Applies changed drawer settings: pinning, bar position, and the page offset they give. */
	public final void reload() {
		updateDimensions();
		attachBar();
		updateMainPageOffset();
	}

	/**
	 * Pinned and visible gives margin drawerWidth and drawerLeft 0; otherwise margin 0 and
	 * drawerLeft -drawerWidth, the hidden position. The move is forced because only the layout may
	 * have changed.
	 */
	public final void updateMainPageOffset() {
		if (mainPage == null) {
			return;
		}
		LayoutParams lp = (LayoutParams) mainPage.getLayoutParams();
		lp.leftMargin = getLeftMargin();
		setDrawerLeft(lp.leftMargin - drawerWidth, true);
		mainPage.requestLayout();
		mainPage.invalidate();
		invalidate();
	}

	@Override
	public final void onConfigurationChanged(Configuration newConfig) {
		updateDimensions();
	}

	@Override
	public final void onFinishInflate() {
		super.onFinishInflate();
		leftPanel = (LinearLayout) findViewById(R.id.drawer_left);
		// Seeds the shared flag from the inflated visibility.
		drawerVisible = leftPanel.getVisibility() == View.VISIBLE;
		drawerBar = (ViewGroup) leftPanel.findViewById(R.id.drawer_bar);
		mainPage = (ViewGroup) findViewById(R.id.main_page);
		updateDimensions();
	}

	@Override
	public final boolean onInterceptTouchEvent(MotionEvent ev) {
		// Pinned drawers and a scrolling pager never take the gesture.
		if (pager != null && pager.isScrolling() || AppImpl.storage.isFixedDrawer()) {

			return false;
		}
		lastX = ev.getX();
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN: {
			downX = lastX;
			downY = ev.getY();
			horizontalDrag = false;
			// Unless a closed drawer is touched at its left edge, only touches on the open drawer start tracking
			if (ev.getY() <= (opened ? 0 : topLimit) || ev.getY() >= (getHeight() - (opened ? 0 : bottomLimit)) || !(lastX < edgeWidth) || opened) {

				// An open, idle drawer also tracks touches right of drawerWidth (over the dimmed
				// page, to close on release); otherwise the touch must fall within the panel's
				// visible right edge, drawerLeft + drawerWidth.
				if (animating || !(lastX > drawerWidth) || !opened) {
					if (!(lastX <= drawerLeft + drawerWidth)) {

						return false;
					}
				}
			}
			if (!scroller.isFinished()) {
				scroller.forceFinished(true);
			}
			tracking = true;
			break;
		}

		case MotionEvent.ACTION_MOVE: {
			if (tracking && !horizontalDrag) {
				// A rightward move past the slop on an open drawer is left to the children:
				// horizontalDrag is set and the event is not intercepted. hypot(d, 0) is just the
				// absolute distance.
				if (!animating && opened && lastX > downX && lastX > edgeWidth && Math.hypot(downX - lastX, 0) > touchSlop) {
					horizontalDrag = true;

					return false;
				}

				// Intercepts when horizontal travel beats vertical by over 10 percent and passes
				// the slop: dx 20 and dy 15 give 20 > 16.5.
				if (!AppImpl.storage.isFixedDrawer() && Math.abs((ev.getX() - downX)) > Math.abs((ev.getY() - downY)) * 1.1f && (Math.hypot((lastX - downX), 0) > touchSlop)) {

					return true;
				}
			}
			break;
		}

		case MotionEvent.ACTION_CANCEL:
		case MotionEvent.ACTION_UP: {
			horizontalDrag = false;
			if (!animating) {
				tracking = false;
				final float x = downX;
				downX = lastX = -1;
				// The decision uses the down position: a touch that started on the page beside an
				// open drawer closes it and is consumed.
				if (opened && x > drawerLeft + drawerWidth) {

					animateDrawer(true, false);
					return true;
				}
			}
			break;
		}
		}
		return false;
	}

	@Override
	public final void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);

		if (DeviceInfo.hasGestureExclusion() && changed) {
			// The middle 30 percent of the height is excluded: height 1000 gives inset 350, so
			// rows 350 to 650, from the left edge to 10 dp.
			int inset = ((bottom - top) * 35) / 100;
			exclusionRect.left = left;
			exclusionRect.top = top + inset;
			exclusionRect.right = DisplayUtils.dpUnit * 10;
			exclusionRect.bottom = bottom - inset;
			setSystemGestureExclusionRects(exclusionRects);
		}
	}

	@Override
	public final void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		if (DeviceInfo.needsInsetFix()) {
			// Shrinks the height by the recorded inset, keeping the original measure mode.
			super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(MeasureSpec.getSize(heightMeasureSpec) - insetBottom, MeasureSpec.getMode(heightMeasureSpec)));
		} else {
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		}
	}

	@Override
	public final boolean onTouchEvent(MotionEvent ev) {
		if (pager != null && pager.isScrolling() || AppImpl.storage.isFixedDrawer()) {

			return true;
		}
		// dx is measured from the previous event, so each move adds only its own delta.
		final float dx = ev.getX() - lastX;
		lastX = ev.getX();

		if (velocityTracker == null) {
			velocityTracker = VelocityTracker.obtain();
		}
		velocityTracker.addMovement(ev);

		switch (ev.getAction()) {

		case MotionEvent.ACTION_MOVE: {
			// The first drag move sets animating, so isOpen and isClosed both report false and
			// animateDrawer treats the drag as motion.
			if (tracking && !animating) {
				animating = true;
				horizontalDrag = false;
			}
			// Moves past either bound clamp to 0 (opened) or -drawerWidth (closed); a move at a
			// bound that is already reached returns false.
			if (drawerLeft + dx > 0) {
				if (drawerLeft != 0) {
					opened = true;
					setScrollLeft(0);
					return true;
				}
			} else if (drawerLeft + dx < -drawerWidth) {
				if (drawerLeft != -drawerWidth) {
					opened = false;
					setScrollLeft(-drawerWidth);
					return true;
				}
			} else {
				setScrollLeft(drawerLeft + dx);
				return true;
			}
			return false;
		}

		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL: {
			tracking = false;
			animating = false;
			horizontalDrag = false;
			final VelocityTracker vt = velocityTracker;
			vt.computeCurrentVelocity(1000);

			final boolean open;
			// Velocity is in pixels per second. Above the fling minimum its sign decides;
			// otherwise more than half showing opens: width 300 and drawerLeft -120 show 180,
			// which is over 150.
			if (Math.abs(vt.getXVelocity()) > minFlingVelocity) {

				open = vt.getXVelocity() > 0;
			} else {

				open = drawerLeft + drawerWidth > drawerWidth / 2.0f;
			}
			vt.recycle();
			velocityTracker = null;
			// opened keeps the reverse of the target until computeScroll commits targetOpen.
			opened = !open;

			if (!AppImpl.storage.isFixedDrawer()) {
				animateDrawer(true, open);
			}
			break;
		}

		default:
			return false;
		}

		return true;
	}

	public void setBarHeight(int height) {
		// Changes only the layout parameter; it takes effect at the next layout pass.
		if (drawerBar != null && drawerBar.getLayoutParams() != null) {
			drawerBar.getLayoutParams().height = height;
		}
	}

	public void setDrawerListener(Marker8 listener) {
		drawerListener = listener;
	}

	public void setPager(MiPager pager) {
		this.pager = pager;
	}

}
