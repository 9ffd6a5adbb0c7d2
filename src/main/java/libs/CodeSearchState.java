package libs;

import android.graphics.Point;

import com.fenbemex.activities.CodeEditorActivity;

/**
 * The code editor's find state while search mode is on: the query and its options, the range
 * (start, end) of the current match and the replacement for it. findNext moves to the following
 * match, wrapping to the top, or to the last match before the current one.
 */
public final class CodeSearchState {
	public final CodeEditorActivity activity;
	public final Point range;
	public final String pattern;
	public final String replacement;
	public final boolean matchCase;
	public final boolean regex;

	public CodeSearchState(CodeEditorActivity activity, int start, int end, String pattern, String replacement, boolean matchCase, boolean regex) {
		this.activity = activity;
		this.range = new Point(start, end);
		this.pattern = pattern;
		this.replacement = replacement;
		this.matchCase = matchCase;
		this.regex = regex;
	}

	/**
	 * Selects the next (forward) or previous match and keeps it as the range; false when there is
	 * none. The forward search starts one past the range start, so the current match is not
	 * found again.
	 */
	public final boolean findNext(CodeEditorView view, boolean forward) {
		Point match = forward
				? CodeEditorActivity.findMatch(view, pattern, 0, range.x + 1, matchCase, regex, true, true)
				: CodeEditorActivity.findMatch(view, pattern, 0, Math.max(0, range.x), matchCase, regex, false, false);
		if (match == null) {
			return false;
		}
		range.set(match.x, match.y);
		view.highlightRange(match.x, match.y);
		return true;
	}
}
