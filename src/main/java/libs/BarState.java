package libs;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.animation.Interpolator;
import android.widget.ListAdapter;

import com.fenbemex.widgets.MiListView;

/**
 * A list whose rows can be swiped sideways to show a menu of buttons behind them. The adapter is
 * wrapped in a ContextListAdapter, which makes every row an ActionCallback (the content plus the
 * menu built by menuCreator). actionCallback is the row under the current gesture, closeCallback
 * the row whose menu is open (the one a menu button closes again).
 */
public class BarState extends MiListView {
	/** Idle, swiping a row sideways, or scrolling the list up and down. */
	private static final int TOUCH_NONE = 0, TOUCH_SWIPE = 1, TOUCH_SCROLL = 2;

	public BrowseStateListener browseListener;
	public ActionCallback actionCallback;
	public ActionCallback closeCallback;
	public SwipeMenuCreator menuCreator;
	public SwipeListener swipeListener;
	public MenuStateListener menuStateListener;
	/** -1 opens the menu by a swipe to the left, 1 by a swipe to the right. */
	public int swipeDirection = 1;
	public boolean swipeEnabled;
	public Interpolator closeInterpolator, openInterpolator;

	private final int touchSlop;
	private float downX, downY;
	private int touchState = TOUCH_NONE;
	private int touchPosition = -1;
	private int openPosition = -1;

	public BarState(Context context) {
		this(context, null);
	}

	public BarState(Context context, AttributeSet attrs) {
		super(context, attrs);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		super.setAdapter(adapter == null ? null : new ContextListAdapter(this, getContext(), adapter));
	}

	public final Interpolator getCloseInterpolator() {
		return closeInterpolator;
	}

	public final Interpolator getOpenInterpolator() {
		return openInterpolator;
	}

	public final void setSwipeDirection(int direction) {
		swipeDirection = direction;
	}

	public final void setOnSwipeListener(SwipeListener listener) {
		swipeListener = listener;
	}

	public final void setMenuCreator(SwipeMenuCreator creator) {
		menuCreator = creator;
	}

	public final void setOnMenuStateChangeListener(MenuStateListener listener) {
		menuStateListener = listener;
	}

	public final void setOnMenuItemClickListener(BrowseStateListener listener) {
		browseListener = listener;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		if (!swipeEnabled) {
			return super.onInterceptTouchEvent(event);
		}
		switch (event.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				downX = event.getX();
				downY = event.getY();
				touchState = TOUCH_NONE;
				touchPosition = pointToPosition((int) downX, (int) downY);
				View view = getChildAt(touchPosition - getFirstVisiblePosition());
				if (view instanceof ActionCallback) {
					// A touch outside the open row closes it and is not passed on.
					if (closeCallback != null && closeCallback.isActive() && closeCallback != view) {
						closeRow();
						return true;
					}
					actionCallback = (ActionCallback) view;
					actionCallback.onSwipe(event);
				} else {
					actionCallback = null;
				}
				return super.onInterceptTouchEvent(event);
			case MotionEvent.ACTION_MOVE:
				if (Math.abs(event.getX() - downX) > touchSlop && Math.abs(event.getY() - downY) < touchSlop) {
					return true;
				}
				break;
		}
		return super.onInterceptTouchEvent(event);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!swipeEnabled || actionCallback == null) {
			return super.onTouchEvent(event);
		}
		switch (event.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				return super.onTouchEvent(event);
			case MotionEvent.ACTION_MOVE:
				float dx = Math.abs(event.getX() - downX);
				float dy = Math.abs(event.getY() - downY);
				if (touchState == TOUCH_SWIPE) {
					actionCallback.onSwipe(event);
					getSelector().setState(new int[]{0});
					cancelSuper(event);
					return true;
				}
				if (touchState == TOUCH_NONE) {
					if (dy > touchSlop) {
						touchState = TOUCH_SCROLL;
					} else if (dx > touchSlop) {
						touchState = TOUCH_SWIPE;
						if (swipeListener != null) {
							swipeListener.onSwipeStart(touchPosition);
						}
					}
				}
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				if (touchState == TOUCH_SWIPE) {
					boolean wasOpen = actionCallback.isActive();
					actionCallback.onSwipe(event);
					boolean open = actionCallback.isActive();
					if (open) {
						closeCallback = actionCallback;
						openPosition = touchPosition;
					}
					if (open != wasOpen && menuStateListener != null) {
						if (open) {
							menuStateListener.onMenuOpen(touchPosition);
						} else {
							menuStateListener.onMenuClose(touchPosition);
						}
					}
					if (swipeListener != null) {
						swipeListener.onSwipeEnd(touchPosition);
					}
					touchState = TOUCH_NONE;
					cancelSuper(event);
					return true;
				}
				touchState = TOUCH_NONE;
				break;
		}
		return super.onTouchEvent(event);
	}

	/** The list itself forgets the gesture, so a swipe does not also click or long-click the row. */
	private void cancelSuper(MotionEvent event) {
		MotionEvent cancel = MotionEvent.obtain(event);
		cancel.setAction(MotionEvent.ACTION_CANCEL);
		super.onTouchEvent(cancel);
		cancel.recycle();
	}

	/** Starts the list with no row under a gesture and no open row. */
	public final void initDrag() {
		notifyLoaded(false);
	}

	/**
	 * The rows were loaded anew: the row under a gesture and the open row are forgotten; animate
	 * first closes the open row.
	 */
	public final void notifyLoaded(boolean animate) {
		if (animate) {
			closeRow();
		}
		actionCallback = null;
		closeCallback = null;
		touchState = TOUCH_NONE;
		touchPosition = -1;
	}

	/** Closes the row whose menu is open, if any. */
	public final void closeRow() {
		if (closeCallback != null && closeCallback.isActive()) {
			closeCallback.close();
			if (menuStateListener != null) {
				menuStateListener.onMenuClose(openPosition);
			}
		}
	}
}
