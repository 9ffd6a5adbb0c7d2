package libs;

/**
 * Callbacks of the browse grid: it shows the empty message when the adapter's data leave no item,
 * eases thumbnail work while the fast-scroll thumb is dragged, and names the section a position
 * starts for the sticky headers.
 */
public final class GridViewCallback implements RecyclerAdapter.DataObserver, ParentView.StateChangeListener {
	public final BrowseGridView list;

	public GridViewCallback(BrowseGridView list) {
		this.list = list;
	}

	@Override
	public void onChanged() {
		BaseFileModel adapter = list.getIAdapter();
		list.setEmptyVisible(adapter != null && adapter.getItemCount() == 0);
	}

	@Override
	public void onThumbDrag(boolean dragging) {
		// While the thumb is dragged, items fly past too fast for thumbnails; letting go marks
		// the visible items for redraw.
		if (list.getIAdapter() != null) {
			list.setZooming(dragging);
		}
	}

	/**
	 * The label of the section that starts at position, or null when none starts there.
	 */
	public String getSection(int position) {
		BaseFileModel adapter = list.getIAdapter();
		if (adapter == null || !adapter.hasSections() || adapter.sectionStarts.indexOfKey(position) < 0) {
			return null;
		}
		return adapter.getSectionName(position);
	}
}
