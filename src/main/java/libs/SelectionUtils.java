package libs;

import android.text.Selection;

/**
 * Selection moves of the code editor over its EditableText and EditorLayout (cursor keys, home and
 * end, tab). selectionAnchor is the edge that moved last, so shifted cursor keys keep moving it.
 */
public final class SelectionUtils {
	public static int selectionAnchor = -1;

	private SelectionUtils() {
	}

	public static void setSelection(EditableText text, int start, int end) {
		selectionAnchor = end;
		Selection.setSelection(text, start, end);
	}

	/** Moves the selection's end to offset; the start stays. */
	public static void extendSelection(EditableText text, int offset) {
		selectionAnchor = offset;
		Selection.extendSelection(text, offset);
	}

	/** Moves the selection's start to offset; the end stays. */
	public static void extendSelectionStart(EditableText text, int offset) {
		selectionAnchor = offset;
		Selection.setSelection(text, offset, Selection.getSelectionEnd(text));
	}

	/** The earlier of start and end for dir < 0, else the later. */
	public static int selectionEdge(EditorLayout layout, int dir, int start, int end) {
		return dir < 0 ? Math.min(start, end) : Math.max(start, end);
	}

	/** The start (dir < 0) or end (dir > 0) of the row that holds the selection's end. */
	public static int lineOffsetAfter(EditableText text, EditorLayout layout, int dir) {
		final int line = layout.getLineForOffset(Math.max(0, Selection.getSelectionEnd(text)));
		return dir < 0 ? layout.getLineStart(line) : layout.getLineEnd(line);
	}

	/** The offset one row up (dir < 0) or down at the same x, or -1 past the first or last row. */
	private static int rowOffset(EditableText text, EditorLayout layout, int dir) {
		final int end = Math.max(0, Selection.getSelectionEnd(text));
		final int line = layout.getLineForOffset(end);
		final int target = line + dir;
		if (target < 0 || target >= layout.getLineCount()) {
			return -1;
		}
		return layout.getOffsetForHorizontal(target, layout.getPrimaryHorizontal(line, end));
	}

	public static boolean moveUp(EditableText text, EditorLayout layout) {
		return move(text, layout, -1, false);
	}

	public static boolean moveDown(EditableText text, EditorLayout layout) {
		return move(text, layout, 1, false);
	}

	public static boolean extendUp(EditableText text, EditorLayout layout) {
		return move(text, layout, -1, true);
	}

	public static boolean extendDown(EditableText text, EditorLayout layout) {
		return move(text, layout, 1, true);
	}

	/** Past the first or last row the caret goes to the text's start or end; false if it stays. */
	private static boolean move(EditableText text, EditorLayout layout, int dir, boolean extend) {
		int offset = rowOffset(text, layout, dir);
		if (offset < 0) {
			offset = dir < 0 ? 0 : text.length();
		}
		if (offset == Selection.getSelectionEnd(text) && (extend || offset == Selection.getSelectionStart(text))) {
			return false;
		}
		if (extend) {
			extendSelection(text, offset);
		} else {
			setSelection(text, offset, offset);
		}
		return true;
	}

	/** Replaces the selection with the layout's indent and puts the caret after it. */
	public static boolean insertTab(EditableText text, EditorLayout layout) {
		final int start = Selection.getSelectionStart(text);
		final int end = Selection.getSelectionEnd(text);
		if (start < 0 || end < 0) {
			return false;
		}
		final int min = Math.min(start, end);
		text.replace(min, Math.max(start, end), layout.indent);
		final int caret = min + layout.indent.length();
		setSelection(text, caret, caret);
		return true;
	}
}
