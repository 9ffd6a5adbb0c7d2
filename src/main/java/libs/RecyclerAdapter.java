package libs;

/**
 * Supplies the items of a {@link ParentView}: it creates holders, binds a position to a holder, and
 * tells the view and one extra observer when its data change.
 */
public abstract class RecyclerAdapter {

	/**
	 * Told about every change the adapter reports.
	 */
	public interface DataObserver {
		void onChanged();
	}

	/**
	 * The view showing this adapter, set by {@link ParentView#setAdapter}.
	 */
	public ParentView attachedView;
	public DataObserver listener;

	public abstract int getItemCount();

	public abstract ViewHolder onCreateViewHolder(ParentView parent);

	public abstract void onBindViewHolder(ViewHolder holder, int position);

	public void onViewRecycled(ViewHolder holder) {
	}

	public void onViewAttachedToWindow(ViewHolder holder) {
	}

	public void onViewDetachedFromWindow(ViewHolder holder) {
	}

	/**
	 * A hash of what is shown, or -1 when there is nothing worth keeping a scroll state for.
	 */
	public int getStateHash() {
		return -1;
	}

	/**
	 * The text the fast-scroll popup shows for a position, or null for none.
	 */
	public String getSectionName(int position) {
		return null;
	}

	public final void setObserver(DataObserver observer) {
		this.listener = observer;
	}

	public void notifyDataSetChanged() {
		if (attachedView != null) {
			attachedView.onDataSetChanged();
		}
		if (listener != null) {
			listener.onChanged();
		}
	}

	public final void notifyItemRangeChanged(int positionStart, int itemCount) {
		onItemsEdited(4, positionStart, itemCount);
	}

	public final void notifyItemChanged(int position) {
		onItemsEdited(4, position, 1);
	}

	public final void notifyItemInserted(int position) {
		onItemsEdited(1, position, 1);
	}

	public final void notifyItemRemoved(int position) {
		onItemsEdited(2, position, 1);
	}

	private void onItemsEdited(int kind, int positionStart, int itemCount) {
		if (attachedView != null) {
			attachedView.addUpdate(new EditEntry(kind, positionStart, itemCount));
		}
		if (listener != null) {
			listener.onChanged();
		}
	}
}
