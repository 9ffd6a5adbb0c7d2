package libs;

import android.content.Context;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Transformation;

/**
 * Pull to refresh around one scrolling view. When the view is at its top, a downward pull brings
 * a round spinner (content, drawn by animator) down from startOffset; let go beyond
 * distanceToTrigger, the spinner settles at endOffset, turns, and the listener is told to
 * refresh; a shorter pull lets it go back. setRefreshing shows or ends the refresh from outside.
 * While building is set, or when disabled, touches pass straight to the view.
 */
public class SlidingPanelHost extends ViewGroup {
	static final float DRAG_RATE = 0.5f;
	static final int ANIMATE_DURATION = 200;

	/** Set while the page is being put together; the pull does not react then. */
	public boolean building;
	/** Told to refresh when a pull is let go far enough. */
	public Task2 listener;
	public boolean refreshing;
	/** Whether the listener is told when the spinner starts moving in. */
	public boolean notifyStart;
	/** Whether the running spinner animation moves it in (else out). */
	public boolean animateIn;
	public final PanelContentView content;
	public final PanelAnimator animator;
	/** The follow-up animation that AnimationCallback chains on the spinner. */
	public Animation animation;
	/** Top of the spinner now. */
	public int contentTop;
	public int startOffset;
	public int endOffset;
	public int distanceToTrigger;
	public final int circleDiameter;
	final int touchSlop;
	View target;
	float initialDownY;
	float initialMotionY;
	boolean dragging;
	int activePointerId = -1;

	public SlidingPanelHost(Context context) {
		this(context, null);
	}

	public SlidingPanelHost(Context context, AttributeSet attrs) {
		super(context, attrs);
		setWillNotDraw(false);
		float density = context.getResources().getDisplayMetrics().density;
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		circleDiameter = (int) (40 * density);
		animator = new PanelAnimator(3 * density);
		content = new PanelContentView(context, circleDiameter, 0xfffafafa);
		content.setImageDrawable(animator);
		content.setVisibility(View.GONE);
		addView(content);
		startOffset = -circleDiameter;
		contentTop = startOffset;
		endOffset = (int) (64 * density);
		distanceToTrigger = endOffset;
		setChildrenDrawingOrderEnabled(true);
	}

	public void setOnRefreshListener(Task2 listener) {
		this.listener = listener;
	}

	public void setColorSchemeColors(int... colors) {
		animator.setColors(colors);
	}

	public void setProgressBackgroundColorSchemeColor(int color) {
		content.setBackgroundColorValue(color);
	}

	public void setDistanceToTriggerSync(int distance) {
		distanceToTrigger = distance;
	}

	/** Where the spinner waits (start, usually above the top) and where it turns (end). */
	public void setOffsets(int start, int end) {
		startOffset = start;
		endOffset = end;
		contentTop = start;
		content.invalidate();
		requestLayout();
	}

	public void setProgressOffset(int start, int end) {
		setOffsets(start, end);
	}

	public int getProgressCircleDiameter() {
		return circleDiameter;
	}

	/** Shows the refresh running, or ends it; the listener is not told either way. */
	public void setRefreshing(boolean refresh) {
		if (refresh == refreshing) {
			return;
		}
		setRefreshing(refresh, false);
	}

	final void setRefreshing(boolean refresh, boolean notify) {
		refreshing = refresh;
		notifyStart = notify;
		animateIn = refresh;
		content.animationListener = new AnimationCallback(this, (byte) 1);
		if (refresh) {
			content.setVisibility(View.VISIBLE);
			animator.setAlpha(255);
			moveContent(contentTop, endOffset, true);
		} else {
			animator.stop();
			moveContent(contentTop, startOffset, false);
		}
	}

	/** Takes the spinner back up, hidden and still; called off the UI thread (a file job's refresh), it does so there. */
	public void reset() {
		if (Looper.myLooper() != Looper.getMainLooper()) {
			post(this::reset);
			return;
		}
		content.clearAnimation();
		animator.stop();
		content.setVisibility(View.GONE);
		content.setScaleX(1f);
		content.setScaleY(1f);
		animator.setAlpha(255);
		setContentTop(startOffset);
	}

	final void setContentTop(int top) {
		content.offsetTopAndBottom(top - content.getTop());
		contentTop = top;
		invalidate();
	}

	/** Animates the spinner's top from one offset to another; going out it also shrinks away. */
	final void moveContent(final int from, final int to, final boolean in) {
		Animation animation = new Animation() {
			@Override
			protected void applyTransformation(float t, Transformation transformation) {
				setContentTop(from + (int) ((to - from) * t));
				if (!in) {
					content.setScaleX(1f - t);
					content.setScaleY(1f - t);
				}
			}
		};
		animation.setDuration(ANIMATE_DURATION);
		animation.setInterpolator(new DecelerateInterpolator(2f));
		content.clearAnimation();
		content.startAnimation(animation);
	}

	final View target() {
		if (target == null) {
			for (int i = 0; i < getChildCount(); i++) {
				View child = getChildAt(i);
				if (child != content) {
					target = child;
					break;
				}
			}
		}
		return target;
	}

	@Override
	public void onViewRemoved(View child) {
		super.onViewRemoved(child);
		if (child == target) {
			target = null;
		}
	}

	@Override
	protected int getChildDrawingOrder(int childCount, int i) {
		// The spinner is drawn last, over the view.
		int index = indexOfChild(content);
		if (index < 0) {
			return i;
		}
		if (i == childCount - 1) {
			return index;
		}
		return i >= index ? i + 1 : i;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		View view = target();
		if (view != null) {
			view.measure(MeasureSpec.makeMeasureSpec(getMeasuredWidth() - getPaddingLeft() - getPaddingRight(), MeasureSpec.EXACTLY),
					MeasureSpec.makeMeasureSpec(getMeasuredHeight() - getPaddingTop() - getPaddingBottom(), MeasureSpec.EXACTLY));
		}
		content.measure(MeasureSpec.makeMeasureSpec(circleDiameter, MeasureSpec.EXACTLY),
				MeasureSpec.makeMeasureSpec(circleDiameter, MeasureSpec.EXACTLY));
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		View view = target();
		if (view != null) {
			view.layout(getPaddingLeft(), getPaddingTop(), r - l - getPaddingRight(), b - t - getPaddingBottom());
		}
		int left = (r - l - circleDiameter) / 2;
		content.layout(left, contentTop, left + circleDiameter, contentTop + circleDiameter);
	}

	final boolean canPull() {
		View view = target();
		return isEnabled() && !building && !refreshing && view != null && !view.canScrollVertically(-1);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (!canPull()) {
			return false;
		}
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			activePointerId = ev.getPointerId(0);
			dragging = false;
			initialDownY = ev.getY();
			setContentTop(startOffset);
			break;
		case MotionEvent.ACTION_MOVE: {
			int index = ev.findPointerIndex(activePointerId);
			if (index < 0) {
				return false;
			}
			startDragging(ev.getY(index));
			break;
		}
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			dragging = false;
			activePointerId = -1;
			break;
		}
		return dragging;
	}

	final void startDragging(float y) {
		if (y - initialDownY > touchSlop && !dragging) {
			initialMotionY = initialDownY + touchSlop;
			dragging = true;
			animator.setAlpha(76);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (!canPull()) {
			return false;
		}
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			activePointerId = ev.getPointerId(0);
			dragging = false;
			break;
		case MotionEvent.ACTION_MOVE: {
			int index = ev.findPointerIndex(activePointerId);
			if (index < 0) {
				return false;
			}
			float y = ev.getY(index);
			startDragging(y);
			if (dragging) {
				float pull = (y - initialMotionY) * DRAG_RATE;
				if (pull <= 0) {
					return false;
				}
				movePull(pull);
			}
			break;
		}
		case MotionEvent.ACTION_UP: {
			int index = ev.findPointerIndex(activePointerId);
			if (index < 0) {
				return false;
			}
			if (dragging) {
				float pull = (ev.getY(index) - initialMotionY) * DRAG_RATE;
				dragging = false;
				finishPull(pull);
			}
			activePointerId = -1;
			return false;
		}
		case MotionEvent.ACTION_CANCEL:
			if (dragging) {
				dragging = false;
				finishPull(0);
			}
			return false;
		}
		return true;
	}

	/** Brings the spinner down with the pull; past the trigger distance it moves on ever slower. */
	final void movePull(float pull) {
		float percent = Math.min(1f, pull / distanceToTrigger);
		float extra = Math.max(0f, pull - distanceToTrigger);
		float sling = Math.max(1, endOffset - startOffset);
		float tension = Math.min(extra, sling * 2) / sling / 4f;
		tension = (tension - tension * tension) * 2f;
		int top = startOffset + (int) (sling * percent + sling * tension * 2f);
		if (content.getVisibility() != View.VISIBLE) {
			content.setVisibility(View.VISIBLE);
		}
		content.setScaleX(1f);
		content.setScaleY(1f);
		animator.setAlpha(pull < distanceToTrigger ? 76 : 255);
		animator.setArc(0f, Math.min(0.8f, percent * 0.8f), (-0.25f + 0.4f * percent + tension * 2f) * 0.5f);
		setContentTop(top);
	}

	final void finishPull(float pull) {
		if (pull > distanceToTrigger) {
			setRefreshing(true, true);
		} else {
			refreshing = false;
			animateIn = false;
			notifyStart = false;
			content.animationListener = new AnimationCallback(this, (byte) 1);
			moveContent(contentTop, startOffset, false);
		}
	}
}
