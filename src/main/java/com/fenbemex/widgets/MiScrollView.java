/*
 * A vertical scroller that holds at most one child, which it optionally wraps in a
 * MiHorizontalScrollView so the content can scroll both ways. It draws its own scroll thumbs
 * through a ScrollInfo instead of the platform scrollbar. Every addView overload ends in the
 * four-argument form, which clears the old child and decides whether to wrap the new one. Touches
 * on a visible thumb are intercepted and handed to scrollInfo, which also receives each scroll
 * change. scrollTo treats a negative y as a horizontal scroll of the wrapped child, and
 * onScrollChanged reports that inner horizontal offset as x.
 */
package com.fenbemex.widgets;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;

import com.fenbemex.AppImpl;

import libs.AccessibilityUtils;
import libs.DeviceInfo;
import libs.IconRes;
import libs.EditorScrollListener;
import libs.Marker5;
import libs.ScrollInfo;
import libs.StringUtils2;
import libs.ThemeUtils;
import libs.ViewTweaks;

public class MiScrollView extends ScrollView {

	public View onScrollChangedListener;

	/**
	 * This listener must also implement EditorScrollListener, because onScrollChanged casts it
	 * before the call. It receives only vertical offsets, with x passed as 0.
	 */
	public Marker5 onScrollChangedListenerTouch;

	/**
	 * Created lazily the first time a child arrives with width -3, then reused for later children.
	 */
	public MiHorizontalScrollView horizontalScrollView;

	/**
	 * Holds the thumb drawables, their sizes and offsets, and a numeric state that draw, touch
	 * handling and scroll updates all read and change.
	 */
	public final ScrollInfo scrollInfo;

	public MiScrollView(Context context) {
		this(context, null);
	}

	public MiScrollView(Context context, AttributeSet attrs) {
		super(context, attrs, 0);
		// Fading edges and the built-in vertical scrollbar are turned off because draw paints
		// scrollInfo's thumbs instead.
		setFadingEdgeLength(0);
		setVerticalScrollBarEnabled(false);

		scrollInfo = new ScrollInfo(this);
		scrollInfo.setThumbs(ThemeUtils.getDrawable(IconRes.scroll_thumb_list, false, false), null);
		AccessibilityUtils.setOverScrollMode(this, 0);

		StringUtils2.setEdgeGlowColor(this, ThemeUtils.getColor("TINT_PROGRESS_BAR", "#000000"));
		if (DeviceInfo.needsViewTweaks()) {
			ViewTweaks.apply(this);
		}
	}

	public static final int INITIAL_FLAG = 0;

	@Override
	public final void addView(View child) {
		addView(child, INITIAL_FLAG);
	}

	@Override
	public final void addView(View child, int index) {
		// Children added without params fill the view in both directions (-1 is MATCH_PARENT).
		addView(child, index, new ViewGroup.LayoutParams(-1, -1));
	}

	@Override
	public final void addView(View child, android.view.ViewGroup.LayoutParams params) {
		addView(child, INITIAL_FLAG, params);
	}

	@Override
	public final void addView(View child, int index, android.view.ViewGroup.LayoutParams params) {

		// Only one child is kept. Any existing child, and any child inside the horizontal wrapper,
		// is removed first, so adding a view replaces the content.
		if (getChildCount() > 0) {
			removeAllViews();
		}

		if ((horizontalScrollView != null) && horizontalScrollView.getChildCount() > 0) {
			horizontalScrollView.removeAllViews();
		}

		// A width of -3 wraps the child in a horizontal scroller
		if (params.width == -3) {
			// The marker is replaced by wrap-content (-2) before the child goes inside the
			// horizontal scroller. That scroller is added wrapping its width and filling the
			// height, with this view registered on it through setOnScrollChanged.
			params.width = -2;
			if (horizontalScrollView == null) {
				horizontalScrollView = new MiHorizontalScrollView(getContext());
				horizontalScrollView.setPadding(0, 0, 0, 0);
			}
			horizontalScrollView.addView(child, index, params);
			horizontalScrollView.setOnScrollChanged(this);
			if (scrollInfo != null) {
				scrollInfo.horizontalContainer = horizontalScrollView;
			}
			super.addView(horizontalScrollView, 0, new ViewGroup.LayoutParams(-2, -1));
		} else {

			if (scrollInfo != null) {
				// An unwrapped child leaves scrollInfo with no horizontal container.
				scrollInfo.horizontalContainer = null;
			}

			super.addView(child, index, params);
		}
	}

	public boolean drawShadow;

	@Override
	public final void draw(Canvas canvas) {
		super.draw(canvas);

		// The shadow is placed at the current scroll offset so it stays at the visible edge
		// instead of moving with the content. The storage's bottom-bar setting decides whether the
		// bottom or the top shadow is drawn.
		final int cox = getScrollX();
		final int coy = getScrollY();

		if (DeviceInfo.getSdkVersion() >= 9 && ThemeUtils.backgroundDim >= 100 && drawShadow) {
			if (AppImpl.storage.isBottomBar()) {
				ThemeUtils.getBarShadowBottom().setBounds(cox, coy + getHeight() - ThemeUtils.getBarShadowBottom().getMinimumHeight(), cox + getWidth(), coy + getHeight());
				ThemeUtils.getBarShadowBottom().draw(canvas);
			} else {
				ThemeUtils.getBarShadowTop().setBounds(cox, coy, cox + getWidth(), coy + ThemeUtils.getBarShadowTop().getMinimumHeight());
				ThemeUtils.getBarShadowTop().draw(canvas);
			}
		}

		if (scrollInfo != null) {
			final var viewRef = scrollInfo.view;

			// Thumbs are drawn only when the state is nonzero.
			if (scrollInfo.state == 0) {
				return;
			}

			var width = viewRef.getWidth() - viewRef.getPaddingRight();
			var height = viewRef.getHeight() - viewRef.getPaddingBottom();
			var alpha = -1;

			// In state 5 the thumb alpha follows scrollInfo.fader. Below 100 it is doubled, so a
			// fader alpha of 40 draws the thumbs at 80; from 100 up, the thumbs keep their
			// previous alpha. Every other state draws them at 200.
			if (scrollInfo.state == 5) {
				alpha = scrollInfo.fader.getAlpha();
				if (alpha < 100) {
					scrollInfo.verticalThumb.setAlpha(2 * alpha);
					if (scrollInfo.horizontalThumb != null) {
						scrollInfo.horizontalThumb.setAlpha(2 * alpha);
					}
				}
			} else {
				scrollInfo.verticalThumb.setAlpha(200);

				if (scrollInfo.horizontalThumb != null) {
					scrollInfo.horizontalThumb.setAlpha(200);
				}
			}

			// The vertical thumb sits against the right padding edge and is shifted by the scroll
			// position so it stays in the visible area while the content scrolls.
			if (scrollInfo.verticalVisible) {
				scrollInfo.verticalThumb.setBounds(//
						width - scrollInfo.verticalThumbSize.x, //
						viewRef.getScrollY() + scrollInfo.verticalOffset, //
						width, //
						viewRef.getScrollY() + scrollInfo.verticalOffset + scrollInfo.verticalThumbSize.y //
				);
				scrollInfo.verticalThumb.draw(canvas);
			}

			if (scrollInfo.horizontalThumb != null && scrollInfo.horizontalVisible) {
				Point size = scrollInfo.horizontalThumbSize;
				scrollInfo.horizontalThumb.setBounds(//
						scrollInfo.horizontalX, //
						viewRef.getScrollY() + height - size.y, //
						size.x + scrollInfo.horizontalX, //
						viewRef.getScrollY() + height//
				);
				scrollInfo.horizontalThumb.draw(canvas);
			}

			// Once the fader alpha reaches 0, scrollInfo returns to state 0 and later draws skip
			// the thumbs. Until then the overlay is drawn every frame.
			if (scrollInfo.state == 5) {
				if (alpha == 0) {
					scrollInfo.setState(0);
				} else {
					scrollInfo.drawOverlay(width, height);
				}
			}
		}
	}

	/**
	 * The horizontal offset comes from the wrapper when one exists, since scrollTo keeps this
	 * view's own x at 0.
	 */
	public int getHScrollX() {
		if (horizontalScrollView != null) {
			return horizontalScrollView.getScrollX();
		}

		return getScrollX();
	}

	@Override
	public final void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		if (scrollInfo != null) {
			// Both cached sizes in scrollInfo are set to -1, as onSizeChanged also does.
			scrollInfo.lastHeight = scrollInfo.lastWidth = -1;
		}
	}

	@Override
	public final boolean onInterceptTouchEvent(MotionEvent ev) {
		// A down touch on a visible thumb is taken away from the child. scrollInfo first gets a
		// synthetic cancel, then state 3 for the vertical thumb or 4 for the horizontal one.
		// Returning true routes the rest of the gesture to onTouchEvent, where scrollInfo sees it
		// first.
		if (scrollInfo != null && scrollInfo.state > 0 && ev.getAction() == MotionEvent.ACTION_DOWN) {
			if (scrollInfo.hitTestVertical(ev.getX(), ev.getY())) {
				final MotionEvent e = MotionEvent.obtain(0, 0, MotionEvent.ACTION_CANCEL, 0, 0, 0);
				if (e != null) {
					scrollInfo.dispatchTouch(e);
					e.recycle();
				}
				scrollInfo.setState(3);
				return true;
			}
			if (scrollInfo.hitTestHorizontal(ev.getX(), ev.getY())) {
				final MotionEvent e = MotionEvent.obtain(0, 0, MotionEvent.ACTION_CANCEL, 0, 0, 0);
				if (e != null) {
					scrollInfo.dispatchTouch(e);
					e.recycle();
				}
				scrollInfo.setState(4);
				return true;
			}
		}

		if (!super.onInterceptTouchEvent(ev)) {
			return false;
		}
		return true;
	}

	@Override
	public final void onScrollChanged(int x, int y, int oldx, int oldy) {
		super.onScrollChanged(x, y, oldx, oldy);

		// x is replaced with the wrapper's offset, because this view itself only scrolls
		// vertically.
		if (horizontalScrollView != null) {
			x = horizontalScrollView.getScrollX();
		}

		if (onScrollChangedListenerTouch != null) {
			((EditorScrollListener) onScrollChangedListenerTouch).onScrollChanged(0, y, 0, oldy);
		}

		if (scrollInfo != null) {
			scrollInfo.onScroll(x, y);
		}
	}

	@Override
	public final void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);

		if (scrollInfo != null) {
			scrollInfo.lastHeight = scrollInfo.lastWidth = -1;
		}
	}

	@Override
	public final boolean onTouchEvent(MotionEvent ev) {
		// scrollInfo gets each touch first; the ScrollView's own scrolling runs only when
		// scrollInfo doesn't handle it.
		if (scrollInfo != null && scrollInfo.dispatchTouch(ev)) {
			return true;
		}
		return super.onTouchEvent(ev);
	}

	@Override
	public final void scrollTo(final int x, int y) {
		// A negative y scrolls the inner horizontal view instead
		if (y >= 0) {
			// The horizontal part is dropped here, since only the wrapper scrolls sideways.
			// scrollTo(120, -1) moves the wrapper to x 120 and leaves y unchanged; a negative x
			// together with a negative y does nothing.
			super.scrollTo(0, y);
		} else {
			if (horizontalScrollView != null && x >= 0) {
				horizontalScrollView.scrollTo(x, 0);
			}
		}
	}

	public void setDrawShadow(boolean ds) {
		drawShadow = ds;
	}

	public void setOnScrollChanged(Marker5 listener) {
		onScrollChangedListenerTouch = listener;
	}

	public void setThumb(Drawable drawable) {
		if (scrollInfo != null) {
			scrollInfo.setThumbs(drawable, null);
		}
	}
}
