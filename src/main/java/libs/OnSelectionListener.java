package libs;

/**
 * Told by MiDraggableListView when a dragged row is dropped on another position, before the
 * adapter is reordered.
 */
public interface OnSelectionListener {
	/** next is the row that followed the moved one, or null when it was last. */
	void onItemMoved(AppEntry moved, AppEntry target, AppEntry next, int fromPosition, int toPosition);
}
