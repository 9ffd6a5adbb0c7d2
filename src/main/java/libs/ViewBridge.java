/*
 * Applies adapter updates to a ParentView list: it finds holders by position, shifts positions for
 * inserts, removals and moves, flags changed ranges and removes views. Each shifting or flagging
 * pass covers the attached children first and then the animator's scrapList, so detached holders
 * keep the same positions as attached ones. Offsets end with requestLayout and layoutPending,
 * while markRangeUpdated sets dataChanged instead.
 */
package libs;

import android.view.View;

import java.util.ArrayList;

public final class ViewBridge {
	public final ParentView host;

	public ViewBridge(ParentView parent) {
		this.host = parent;
	}

	public void dispatchAction(EditEntry edit) {
		int eventType = edit.kind;
		ParentView state = (ParentView) host;

		// Kind 1 calls task, 2 calls run, 4 calls sync and 8 calls call; any other kind does
		// nothing.
		if (eventType != 1) {
			if (eventType != 2) {
				if (eventType != 4) {
					if (eventType == 8) {
						state.layoutManager.call();
					}
				} else {
					state.layoutManager.sync();
				}
			} else {
				state.layoutManager.run();
			}
		} else {
			state.layoutManager.task();
		}
	}

	public ViewHolder findViewHolderForPosition(int position) {
		ParentView state = (ParentView) host;
		int childCount = state.getChildCount();
		ViewHolder selected = null;
		int i = 0;

		while (i < childCount) {
			View view = state.getChildAt(i);
			ViewHolder holder = ParentView.getChildViewHolder(view);
			if (holder != null && !holder.isRemoved() && holder.position == position) {
				selected = holder;
				// a visible holder wins; a hidden one is only remembered
				if (!((ArrayList) state.hiddenViews).contains(holder.itemView)) {
					break;
				}
			}
			i++;
		}

		// A hidden holder is never returned: if only hidden, non-removed holders have the
		// position, the result is null.
		return selected != null && !((ArrayList) state.hiddenViews).contains(selected.itemView)
				? selected : null;
	}


	/**
	 * Covers positionStart inclusive to positionStart + itemCount exclusive, so start 3 with count
	 * 2 covers positions 3 and 4. Matching attached children that are not ignored get flags 2 and
	 * 1024, and their layout params are marked for update. Matching scrap holders get flag 2 and
	 * are removed from the scrap list.
	 */
	public void markRangeUpdated(int positionStart, int itemCount) {
		ParentView state = (ParentView) host;
		int childCount = state.getChildCount();
		int endExclusive = positionStart + itemCount;

		for (int i = 0; i < childCount; i++) {
			View view = state.getChildAt(i);
			ViewHolder holder = ParentView.getChildViewHolder(view);

			if (holder != null && !holder.isIgnored()) {
				int pos = holder.position;

				if (pos >= positionStart && pos < endExclusive) {
					holder.addFlags(2);
					holder.addFlags(1024);
					LayoutParamsBase base = (LayoutParamsBase) view.getLayoutParams();
					base.needsUpdate = true;
				}
			}
		}

		ItemAnimator helper = state.animator;
		ArrayList<ViewHolder> list = helper.scrapList;

		for (int i = list.size() - 1; i >= 0; i--) {
			ViewHolder holder = list.get(i);
			if (holder != null) {
				// Scrap holders are matched by getLayoutPosition, and attached children by their
				// position field.
				int pos = holder.getLayoutPosition();
				if (pos >= positionStart && pos < endExclusive) {
					holder.addFlags(2);
					helper.removeScrapAt(i);
				}
			}
		}

		state.dataChanged = true;
	}

	/**
	 * Adds shift to each holder at or past start. For example, start 5 with shift 2 turns 5 into 7
	 * and 6 into 8, while a negative shift moves them down. Attached holders get the offset with
	 * false and set structureChanged; scrap holders get it with true.
	 */
	public void offsetPositionsFrom(int start, int shift) {
		ParentView state = (ParentView) host;
		int childCount = state.getChildCount();

		for (int i = 0; i < childCount; i++) {
			View view = state.getChildAt(i);
			ViewHolder holder = ParentView.getChildViewHolder(view);
			if (holder != null && !holder.isIgnored()) {
				if (holder.position >= start) {
					holder.offsetPosition(false, shift);
					state.structureChanged = true;
				}
			}
		}

		int i = 0;
		ItemAnimator helper = state.animator;
		ArrayList<ViewHolder> list = helper.scrapList;
		int size = list.size();

		while (i < size) {
			ViewHolder holder = list.get(i);
			if (holder != null) {
				if (holder.position >= start) {
					holder.offsetPosition(true, shift);
				}
			}
			i++;
		}

		host.requestLayout();
		state.layoutPending = true;
	}

	/**
	 * The moved holder jumps by to - from, and each holder in between shifts one step toward the
	 * gap. Moving 2 to 5 sends 2 to 5 and 3, 4, 5 to 2, 3, 4. Moving 5 to 2 sends 5 to 2 and 2, 3,
	 * 4 to 3, 4, 5.
	 */
	public void offsetPositionsForMove(int from, int to) {
		ParentView state = (ParentView) host;
		int childCount = state.getChildCount();
		int start;
		int end;
		int inBetweenOffset;

		if (from < to) {
			start = from;
			end = to;
			inBetweenOffset = -1;
		} else {
			start = to;
			end = from;
			inBetweenOffset = 1;
		}

		int i;
		for (i = 0; i < childCount; i++) {
			View view = state.getChildAt(i);
			ViewHolder holder = ParentView.getChildViewHolder(view);
			if (holder != null) {
				int position = holder.position;
				if (position >= start && position <= end) {
					if (position == from) {
						holder.offsetPosition(false, to - from);
					} else {
						holder.offsetPosition(false, inBetweenOffset);
					}
					state.structureChanged = true;
				}
			}
		}

		i = 0;

		// The scrap pass uses the same range and offsets and, unlike offsetPositionsFrom, also
		// passes false.
		if (from < to) {
			start = from;
			end = to;
		} else {
			start = to;
			end = from;
			inBetweenOffset = 1;
		}

		ItemAnimator helper = state.animator;
		ArrayList<ViewHolder> list = helper.scrapList;
		int size = list.size();

		while (i < size) {
			ViewHolder holder = list.get(i);
			if (holder != null) {
				int position = holder.position;
				if (position >= start && position <= end) {
					if (position == from) {
						holder.offsetPosition(false, to - from);
					} else {
						holder.offsetPosition(false, inBetweenOffset);
					}
				}
			}
			i++;
		}

		host.requestLayout();
		state.layoutPending = true;
	}

	/**
	 * Removes the holder's view only if it is still a child; removeAnimation runs for that view
	 * either way.
	 */
	public void removeView(ViewHolder viewHolder) {
		ParentView state = (ParentView) host;

		View itemView = viewHolder.itemView;
		ItemAnimator helper = state.animator;

		ParentView view = state;
		int index = view.indexOfChild(itemView);

		if (index >= 0) {
			// Unhiding and the adapter's detach callback both happen before removeViewAt.
			state.hiddenViews.remove(itemView);
			View childAt = view.getChildAt(index);
			if (childAt != null) {
				ViewHolder cHolder = ParentView.getChildViewHolder(childAt);
				RecyclerAdapter adapter = view.adapter;
				if (adapter != null && cHolder != null) {
					adapter.onViewDetachedFromWindow(cHolder);
				}
			}
			view.removeViewAt(index);
		}

		helper.removeAnimation(itemView);
	}
}
