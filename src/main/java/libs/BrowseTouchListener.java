/*
 * Turns taps on empty space beside a grid section header into actions. A tap on the item-count
 * badge at the header's right end selects that section's items, and a tap at its left start opens
 * a duplicates dialog when the grid shows one exact filter. A down event starts a gesture and the
 * matching up event runs the hit tests; any error makes the listener return false so the event is
 * not consumed.
 */
package libs;

import android.text.TextPaint;
import android.util.SparseArray;
import android.view.MotionEvent;

import com.fenbemex.activities.BrowseActivity;
import com.fenbemex.services.DuplicatesService;

import java.util.ArrayList;

public final class BrowseTouchListener implements android.view.View.OnTouchListener {
	public final BrowseActivity activity;
	public TextPaint textPaint;
	public boolean dragging;

	public BrowseTouchListener(final BrowseActivity activity) {
		this.activity = activity;
	}

	@Override
	public final boolean onTouch(final android.view.View view, final MotionEvent motionEvent) {
		if (view instanceof BrowseGridView) {
			final int action = motionEvent.getActionMasked();
			// Down (0) and pointer-down (5) are consumed so the grid keeps sending the rest of the
			// gesture.
			if (action == 0 || action == 5) {
				this.dragging = true;
				return true;
			}
			// Only an up (1) or pointer-up (6) after a down counts; every event except move (2)
			// clears the flag, so a second up does nothing.
			final boolean released = this.dragging && (action == 1 || action == 6);
			if (action != 2) {
				this.dragging = false;
			}
			if (released) {
				final BrowseGridView browseGridView;
				final BaseFileModel adapter;
				final float x;
				final int position;
				final int end;
				final int gridWidth;
				final float badgeWidth;
				final int margin;
				try {
					browseGridView = (BrowseGridView) view;
					adapter = browseGridView.getIAdapter();
					if (adapter == null || adapter.getItemCount() <= 0 || adapter.loading) {
						return false;
					}
					x = motionEvent.getX(0);
					// A tap that lands on an item is left to the item itself.
					if (browseGridView.findChildAt(x, motionEvent.getY(0)) != null) {
						return false;
					}
					// Probe downwards near the left edge for a section header
					final int maxOffset = DisplayUtils.size10 * 10;
					android.view.View child = null;
					int step;
					// The first probe happens in the update clause at y + step; with size10 of 10
					// the loop probes y+10 through y+110, eleven points, at x = 20, stopping at
					// the first child found.
					for (int offset = 0; child == null && offset <= maxOffset; offset += step, child = browseGridView.findChildAt(step + step, motionEvent.getY() + offset)) {
						step = DisplayUtils.size10;
					}
					if (!(child instanceof GridItemView)) {
						return false;
					}
					final SparseArray sections = adapter.sectionStarts;
					position = ((GridItemView) child).position;
					// Only a child whose position is a key in sectionStarts is treated as a
					// header.
					final int index = sections.indexOfKey(position);
					if (index < 0) {
						return false;
					}
					final int size = sections.size();
					final int next = index + 1;
					// The section runs to the next section start, or to the item count for the
					// last one; starts 0, 12, 30 with 40 items give header 12 an end of 30 and a
					// count of 18.
					if (size <= next) {
						end = adapter.getItemCount();
					} else {
						end = sections.keyAt(next);
					}
					final int count = end - position;
					// Built once with anti-aliasing (flag 1) and reused to measure the count text.
					if (this.textPaint == null) {
						(this.textPaint = new TextPaint(1)).setTextSize(BaseFileModel.defaultTextSize);
					}
					final float measureText = this.textPaint.measureText("" + count);
					gridWidth = browseGridView.getPageGridWidth();
					badgeWidth = measureText + DisplayUtils.padding * 2;
					margin = DisplayUtils.sidePadding;
				} catch (final Throwable t) {
					AppLogger.errorFormat("BROWSE", "G_C", StringUtils2.stackTrace(t));
					return false;
				}
				// The badge sits against the right side padding: gridWidth 1000, sidePadding 20,
				// text width 30 and padding 10 give badgeRight 980 and badgeLeft 930.
				final float badgeRight = gridWidth - margin;
				final float badgeLeft = badgeRight - badgeWidth;
				final BrowseActivity activity = this.activity;
				final int serviceId;
				final int taskId;
				try {
					// Tap on the count badge at the right end of the header
					if (!(x < badgeLeft) && !(x > badgeRight)) {
						// When the header item is itself selected, the section goes through a
						// confirmed RangeSelectTask; checkLargeSelection returning false means no
						// confirmation was shown, so task and command run at once.
						if (adapter.getSelectedCount() > 0) {
							final FileEntry7 selected = adapter.getItem(position);
							if (selected != null && new ArrayList<>(adapter.selected).contains(selected)) {
								final BrowseDrawerController romeo = activity.drawer;
								final BaseFileModel gridAdapter = browseGridView.getIAdapter();
								final FileWriteCommand command = new FileWriteCommand(romeo, gridAdapter, (byte) 2);
								final BrowseActivity controllerActivity = romeo.activity;
								gridAdapter.confirming = true;
								final RangeSelectTask task = new RangeSelectTask(gridAdapter, position, end - 1);
								if (!gridAdapter.checkLargeSelection(controllerActivity, task, command)) {
									task.test(new java.lang.Object[0]);
									command.test(new java.lang.Object[0]);
								}
								view.performClick();
								return true;
							}
						}
						// Otherwise the range position..end-1 is selected directly.
						activity.drawer.selectRange(browseGridView, position, end - 1, false);
						view.performClick();
						return true;
					}
					final float left = margin;
					// The left hit area spans 3.5 text sizes after the side padding and is active
					// only for one exact filterFlags value.
					if (!(x > left) || !(x < BaseFileModel.defaultTextSize * 3.5f + left) || adapter.filterFlags != 68719476738L) {
						return false;
					}
					final FileEntry7 node = adapter.getItem(position);
					if (node == null) {
						return false;
					}
					final int[] ids = FileUrlCheck.getDimensions(node);
					if (ids == null) {
						return false;
					}
					serviceId = ids[0];
					// ids[0] is used as the service id, and ids[1] is resolved against it to a
					// task id.
					taskId = DuplicatesService.findTaskId(serviceId, ids[1]);
				} catch (final Throwable t) {
					AppLogger.errorFormat("BROWSE", "G_C", StringUtils2.stackTrace(t));
					return false;
				}
				try {
					final DispatchCommand onYes = new DispatchCommand(this, (byte) 0);
					final BufCallback onCancel = new BufCallback(this, browseGridView);
					final DuplicateGroup thread = DuplicatesService.getThread(serviceId);
					// With no thread for the service no dialog appears, yet the tap still counts
					// as handled.
					if (thread != null) {
						thread.showDuplicatesDialog(activity, taskId, onYes, onCancel);
					}
					view.performClick();
					return true;
				} catch (final Throwable t) {
					return false;
				}
			}
		}
		return false;
	}
}
