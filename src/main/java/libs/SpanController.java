package libs;

import java.util.ArrayList;

/**
 * The code editor's undo manager. Edits are recorded inside an update (activeUpdate, nested by
 * depth) as UndoGroups on undoStack; undone groups move to redoStack. Owners tell the editors
 * apart.
 */
public final class SpanController {
	public final ArrayList undoStack = new ArrayList();
	public final ArrayList redoStack = new ArrayList();
	/** The owner of the editor that uses this controller. */
	public ViewOwner owner;
	/** The group of the running update, or null outside one. */
	public UndoGroup activeUpdate;
	public int depth;
	public int groupCounter = 1;
	/** Whether the running update reopened the last committed group to merge into it. */
	public boolean reusing;
	/** Set while undo or redo applies groups, so their edits are not recorded. */
	public boolean applying;
	/** The most undo groups kept, or -1 for no limit. */
	public int memoryLimit = 100;

	/** Index of the next group at or after from that holds an edit of one of owners, or -1. */
	public static int findNextState(ArrayList list, ViewOwner[] owners, int from) {
		for (int i = Math.max(0, from); i < list.size(); i++) {
			if (matches((UndoGroup) list.get(i), owners)) {
				return i;
			}
		}
		return -1;
	}

	/** Index of the last group before from (from < 0: from the end) with an edit of owners, or -1. */
	public static int findLast(ArrayList list, ViewOwner[] owners, int from) {
		int i = from < 0 ? list.size() - 1 : Math.min(from, list.size()) - 1;
		for (; i >= 0; i--) {
			if (matches((UndoGroup) list.get(i), owners)) {
				return i;
			}
		}
		return -1;
	}

	private static boolean matches(UndoGroup group, ViewOwner[] owners) {
		if (owners == null) {
			return true;
		}
		for (ViewOwner o : owners) {
			if (group.hasOwner(o)) {
				return true;
			}
		}
		return false;
	}

	private static int count(ArrayList list, ViewOwner[] owners) {
		int n = 0;
		int i = 0;
		while ((i = findNextState(list, owners, i)) >= 0) {
			n++;
			i++;
		}
		return n;
	}

	/** Undo groups of owners (null: all). */
	public int countUndos(ViewOwner[] owners) {
		return count(undoStack, owners);
	}

	/** The size of the history that memoryLimit bounds: undo groups of owners (null: all). */
	public int measure(ViewOwner[] owners) {
		return countUndos(owners);
	}

	/** The group undo would take next (the last committed one), or null. */
	public UndoGroup currentGroup() {
		return undoStack.isEmpty() ? null : (UndoGroup) undoStack.get(undoStack.size() - 1);
	}

	/** Drops the count oldest undo groups of owners (null: any). */
	public void trim(ViewOwner[] owners, int count) {
		int i = 0;
		while (count > 0 && (i = findNextState(undoStack, owners, i)) >= 0) {
			undoStack.remove(i);
			count--;
		}
	}

	/** Forgets up to count (-1: all) of the newest undo groups of owners. */
	public void reset(ViewOwner[] owners, int count) {
		int i;
		while (count != 0 && (i = findLast(undoStack, owners, -1)) >= 0) {
			undoStack.remove(i);
			count--;
		}
	}

	/** Forgets every redo group of owners. */
	public void detach(ViewOwner[] owners) {
		int i;
		while ((i = findLast(redoStack, owners, -1)) >= 0) {
			redoStack.remove(i);
		}
	}

	/** Records edit in the running update. */
	public void add(TextEditOperation edit) {
		if (activeUpdate == null) {
			ErrorThrower.failAssert("Must be called during an update");
			return;
		}
		activeUpdate.operations.add(edit);
	}

	/**
	 * Stops further merging into owner's edits: a running update holding them is committed and a
	 * fresh one started; otherwise the last group is closed to merges.
	 */
	public void closeFor(ViewOwner owner) {
		final UndoGroup group = activeUpdate;
		if (group != null && group.isSealed()) {
			if (owner == null || group.hasOwner(owner)) {
				group.mergeable = false;
				push();
				activeUpdate = new UndoGroup(this, groupCounter++);
				if (groupCounter < 0) {
					groupCounter = 1;
				}
				reusing = true;
			}
			return;
		}
		final UndoGroup last = currentGroup();
		if (last != null && (owner == null || last.hasOwner(owner))) {
			last.mergeable = false;
		}
	}

	/** Ends the update: a group with edits joins the undo stack and the redo stack is emptied. */
	public void commit() {
		push();
		activeUpdate = null;
		reusing = false;
		depth = 0;
	}

	private void push() {
		final UndoGroup group = activeUpdate;
		if (group == null || !group.isSealed()) {
			return;
		}
		undoStack.add(group);
		redoStack.clear();
		if (memoryLimit >= 0 && undoStack.size() > memoryLimit) {
			trim(null, undoStack.size() - memoryLimit);
		}
	}
}
