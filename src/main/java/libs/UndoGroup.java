package libs;

import java.util.ArrayList;

/** One undo step: the TextEditOperations recorded during one update of a SpanController. */
public final class UndoGroup {
	public final SpanController controller;
	public final int id;
	public final ArrayList operations = new ArrayList();
	public String name;
	/** Whether later edits may still merge into this group. */
	public boolean mergeable = true;
	/** Set once the group was undone or committed apart; it then takes no merges. */
	public boolean closed;

	public UndoGroup(SpanController controller, int id) {
		this.controller = controller;
		this.id = id;
	}

	/** Whether the group already holds edits. */
	public boolean isSealed() {
		return !operations.isEmpty();
	}

	public boolean hasOwner(ViewOwner owner) {
		return findEdit(owner) != null;
	}

	/** The last edit of owner in this group, or null. */
	public TextEditOperation findEdit(ViewOwner owner) {
		for (int i = operations.size() - 1; i >= 0; i--) {
			final TextEditOperation op = (TextEditOperation) operations.get(i);
			if (owner == null || op.owner == owner) {
				return op;
			}
		}
		return null;
	}

	/** Drops the group's edits. */
	public void close() {
		operations.clear();
	}
}
