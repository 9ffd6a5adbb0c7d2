/*
 * Shows a draggable thumb beside a scrollable target and keeps the two in step. Until setupLayout
 * sets the target, touches get the default handling and setScroll only makes the bar visible.
 * Dragging moves the thumb through setPosition and posts a scroll of the target. setScroll moves
 * the thumb the other way, from a fraction of the target height.
 */
package libs;

import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.view.MotionEvent;
import android.widget.RelativeLayout;

public final class FastScrollBar extends RelativeLayout {
	public static final int thumbSize = DisplayUtils.dpToPx(55.0f);
	public final DispatchRunnable hideTask;
	public final Handler handler;
	/**
	 * Thumb position fed back into setPosition on every call; there it is rescaled from target
	 * height to bar height.
	 */
	public float position;
	public FastScrollable target;
	public float touchOffset;
	public boolean dragging;

	public FastScrollBar(Context context) {
		super(context, null, 0);
		this.position = 0.0f;
		this.handler = AppUtils4.mainHandler();
		this.hideTask = new DispatchRunnable(this, (byte) 21);
	}

	/**
	 * NaN and infinite input is ignored. The thumb offset is clamped to 0 through target height
	 * minus thumbSize, so a 1000 px target with a 110 px thumb gives at most 890. Before API 11
	 * setY is unavailable, so the read-back Y counts as 0.
	 */
	private void setPosition(float scrollY) {
		float currentY;
		float maxTraveled;
		if (!Float.isInfinite(scrollY) && !Float.isNaN(scrollY)) {
			maxTraveled = (float) this.target.getHeight();
			float traveled = scrollY - this.position;
			float thumbTraveled;
			if (traveled < 0.0f) {
				thumbTraveled = 0.0f;
			} else {
				thumbTraveled = traveled > maxTraveled - ((float) thumbSize) ? maxTraveled - ((float) thumbSize) : traveled;
			}
			if (Build.VERSION.SDK_INT >= 11) {
				setY(thumbTraveled);
				currentY = getY();
			} else {
				currentY = 0.0f;
			}
			thumbTraveled = (float) getHeight();
			maxTraveled = (float) this.target.getHeight();
			this.position = ((currentY + this.position) / maxTraveled) * thumbTraveled;
			invalidate();
		}
	}

	@Override
	public final boolean onTouchEvent(MotionEvent motionEvent) {
		CodeWebView codeEditorView;
		if (this.target != null) {
			float f;
			switch (motionEvent.getAction()) {
				case 0:
				case 5:
					this.dragging = true;
					this.handler.removeCallbacks(this.hideTask);
					f = motionEvent.getRawY();
					// Remembers where inside the bar the finger landed, so the thumb does not jump
					// on the first move.
					this.touchOffset = f - (Build.VERSION.SDK_INT >= 11 ? getY() : 0.0f);
					break;
				case 2:
					break;
				case 1:
				case 3:
				case 6:
					this.dragging = false;
					// hideTask is cancelled again by the next down or by setScroll on a visible
					// bar.
					this.handler.postDelayed(this.hideTask, 1000);
					return true;
				default:
					return super.onTouchEvent(motionEvent);
			}
			float rawY = (motionEvent.getRawY() - this.touchOffset) + this.position;
			setPosition(rawY);
			// The target must be a CodeWebView here, or this cast fails.
			codeEditorView = (CodeWebView) this.target;
			// The thumb position becomes a fraction of bar height, and the target scroll is posted
			// 150 ms later.
			f = this.position / ((float) getHeight());
			ScrollToTask scrollToTask = new ScrollToTask(codeEditorView, f, (byte) 1);
			codeEditorView.mainHandler.postDelayed(scrollToTask, 150);
			return true;
		}
		return super.onTouchEvent(motionEvent);
	}

	public void setScroll(float f) {
		if (getVisibility() == 0) {
			this.handler.removeCallbacks(this.hideTask);
		} else {
			setVisibility(0);
		}
		if (this.target != null) {
			// f is a fraction of the target height, so 0.5 on a 1000 px target asks for 500.
			setPosition(((float) this.target.getHeight()) * f);
		}
	}

	public void setupLayout(FastScrollable scrollTarget) {
		this.target = scrollTarget;
	}
}
