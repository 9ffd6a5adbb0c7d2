package libs;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.animation.Interpolator;
import android.widget.FrameLayout;

/**
 * One row of a swipe-menu list (BarState): the adapter's content view with a ButtonBar menu
 * beside it. A sideways swipe (BarState.onSwipe) drags the content to uncover the menu; on release
 * the row opens or closes with the second (open) or first (close) scroller.
 */
public final class ActionCallback extends FrameLayout {
	public static final int CLOSED = 0, OPEN = 1;
	private static final int DURATION = 350;

	public final View contentView;
	public final ButtonBar menuView;
	/** The close scroller. */
	public final ViewScroller first;
	/** The open scroller. */
	public final ViewScroller second;
	public final GestureDetector gestureDetector;
	public final int swipeMinDistance;
	public final int swipeVelocityLimit;
	/** Set by the gesture listener when the last gesture was a fast enough fling. */
	public boolean swiped;
	/** CLOSED or OPEN. */
	public int menuState;
	public int position;
	private int downX;
	private int downEventX;
	private int offset;

	public ActionCallback(View contentView, ButtonBar menuView, Interpolator closeInterpolator, Interpolator openInterpolator) {
		super(contentView.getContext());
		final Context context = getContext();
		this.contentView = contentView;
		this.menuView = menuView;
		menuView.callback = this;
		first = new ViewScroller(context);
		first.interpolator = closeInterpolator;
		second = new ViewScroller(context);
		second.interpolator = openInterpolator;
		gestureDetector = new GestureDetector(context, new ViewGestureListener(this, (byte) 4));
		final float density = context.getResources().getDisplayMetrics().density;
		swipeMinDistance = (int) (15 * density);
		swipeVelocityLimit = (int) (500 * density);
		setLayoutParams(new android.widget.AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		addView(contentView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		addView(menuView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
	}

	public View getContentView() {
		return contentView;
	}

	public void setPosition(int position) {
		this.position = position;
		menuView.selectedIndex = position;
	}

	public boolean isActive() {
		return menuState == OPEN;
	}

	public boolean isScrolling() {
		return !first.finished || !second.finished;
	}

	/** 1 when a swipe to the right opens the menu (menu on the left), -1 for the other way. */
	private int direction() {
		final ViewParent parent = getParent();
		return parent instanceof BarState ? ((BarState) parent).swipeDirection : 1;
	}

	private void setOffset(int value) {
		final int width = menuView.getMeasuredWidth();
		offset = direction() > 0 ? Math.max(0, Math.min(width, value)) : Math.max(-width, Math.min(0, value));
		contentView.setTranslationX(offset);
		menuView.setTranslationX(offset);
	}

	/** Takes a touch event of the list's swipe gesture; returns whether it was used. */
	public boolean onSwipe(MotionEvent event) {
		gestureDetector.onTouchEvent(event);
		switch (event.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				downX = (int) event.getX() - offset;
				downEventX = (int) event.getX();
				swiped = false;
				return true;
			case MotionEvent.ACTION_MOVE:
				setOffset((int) event.getX() - downX);
				return true;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				// A fling opens it when it went the opening way and closes it otherwise; without a
				// fling, a drag past half the menu opens it.
				final int dir = direction();
				final boolean flungOpen = swiped && (event.getX() - downEventX) * dir > 0;
				if (swiped ? flungOpen : Math.abs(offset) > menuView.getMeasuredWidth() / 2) {
					open();
				} else {
					close();
				}
				return true;
			default:
				return false;
		}
	}

	public void open() {
		menuState = OPEN;
		second.startScroll(offset, menuView.getMeasuredWidth() * direction(), DURATION);
		postInvalidate();
	}

	public void close() {
		menuState = CLOSED;
		first.startScroll(offset, 0, DURATION);
		postInvalidate();
	}

	/** Shows state at once, without animation. */
	public void updateMenu(int state) {
		menuState = state;
		first.finished = true;
		second.finished = true;
		setOffset(state == OPEN ? menuView.getMeasuredWidth() * direction() : 0);
	}

	@Override
	public void computeScroll() {
		final ViewScroller scroller = menuState == OPEN ? second : first;
		if (scroller.computeScrollOffset()) {
			setOffset(scroller.currY);
			postInvalidate();
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		menuView.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED), MeasureSpec.makeMeasureSpec(contentView.getMeasuredHeight(), MeasureSpec.EXACTLY));
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		final int width = getMeasuredWidth();
		final int height = contentView.getMeasuredHeight();
		contentView.layout(0, 0, width, height);
		final int menuWidth = menuView.getMeasuredWidth();
		// The menu waits just outside the row on the side the content moves away from.
		if (direction() > 0) {
			menuView.layout(-menuWidth, 0, 0, height);
		} else {
			menuView.layout(width, 0, width + menuWidth, height);
		}
		setOffset(offset);
	}
}
