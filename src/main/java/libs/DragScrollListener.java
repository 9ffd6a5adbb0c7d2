package libs;

import android.os.SystemClock;
import android.view.View;
import android.widget.AbsListView;

import com.fenbemex.widgets.MiDraggableListView;

/**
 * Scrolls a MiDraggableListView while a dragged row is held in its top (direction 0) or bottom
 * (direction 1) zone, faster the deeper the finger is in the zone, and moves the drop target
 * along with the rows.
 */
public final class DragScrollListener implements AbsListView.OnScrollListener, Runnable {
	/** Pixels per millisecond at the far edge of a zone. */
	private static final float MAX_SPEED = 0.5f;

	public final MiDraggableListView list;
	public boolean active;
	public int direction;
	public long lastTime;

	public DragScrollListener(MiDraggableListView list) {
		this.list = list;
	}

	public final void startAutoScroll(int direction) {
		if (!active) {
			this.direction = direction;
			active = true;
			lastTime = SystemClock.uptimeMillis();
			list.post(this);
		}
	}

	public final void stopAutoScroll() {
		list.removeCallbacks(this);
		active = false;
	}

	@Override
	public final void run() {
		if (!active) {
			return;
		}
		MiDraggableListView list = this.list;
		long now = SystemClock.uptimeMillis();
		long elapsed = Math.max(1, now - lastTime);
		lastTime = now;
		int y = list.lastTouchY;
		double depth = direction == 1
				? (y - list.lowerBound) / Math.max(1, list.lowerZoneHeight)
				: (list.upperBound - y) / Math.max(1, list.upperZoneHeight);
		depth = Math.max(0, Math.min(1, depth));
		int distance = Math.max(1, (int) (depth * MAX_SPEED * elapsed));
		// Scrolling stops at either end of the list.
		boolean canScroll = direction == 1 ? list.canScrollVertically(1) : list.canScrollVertically(-1);
		if (!canScroll) {
			stopAutoScroll();
			return;
		}
		list.scrollListBy(direction == 1 ? distance : -distance);
		// The row under the finger becomes the new drop target.
		int first = list.getFirstVisiblePosition();
		int position = list.getChildCount() / 2 + first;
		View middle = list.getChildAt(position - first);
		if (middle != null && list.updateDragPosition(list.getPositionForY(y, position, middle.getTop()))) {
			// The list skips its own layout while dragging, so the rows are laid out directly.
			MiDraggableListView.forceLayoutChildren(list);
		}
		list.postOnAnimation(this);
	}

	@Override
	public final void onScrollStateChanged(AbsListView view, int scrollState) {
	}

	@Override
	public final void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
	}
}
