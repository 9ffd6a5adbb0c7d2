package libs;

/**
 * Told by MiDraggableListView when a dragged row is dropped on another position, before the
 * adapter is reordered.
 */
public interface OnSelectionListener {
	/** next is the row that followed the moved one, or null when it was last. */
	void onItemMoved(ListEntry moved, ListEntry target, ListEntry next, int fromPosition, int toPosition);
}
