package libs;

import com.fenbemex.activities.TextEditorActivity;

import java.util.ArrayList;
import java.util.regex.Pattern;

/**
 * The text editor's running search: the query with its Pattern flags, the start offsets of the
 * matches in the loaded text, the current match (index) and the length of the last match found.
 * replaceAll and replacement come from the replace dialog; hasReplace is set in replace mode.
 */
public final class SearchState {
    public final TextEditorActivity activity;
    public final String query;
    public final int flags;
    public final boolean replaceAll;
    public final String replacement;
    public final boolean hasReplace;
    public Pattern pattern;
    public final ArrayList<Integer> matches = new ArrayList<>();
    public int index;
    public int matchLength;

    public SearchState(TextEditorActivity activity, String query, int flags, boolean replaceAll,
                       String replacement, boolean hasReplace) {
        this.activity = activity;
        this.query = query;
        this.flags = flags;
        // Replace-all applies only in replace mode, so a plain search never changes the text.
        this.replaceAll = replaceAll && hasReplace;
        this.replacement = replacement == null ? "" : replacement;
        this.hasReplace = hasReplace;
    }

    /** True when the loaded text holds no match. */
    public boolean isFinished() {
        return matches.isEmpty();
    }

    /** Start offset of the current match, or -1 when index points at none. */
    public int matchStart() {
        return index >= 0 && index < matches.size() ? matches.get(index) : -1;
    }

    /**
     * After a replace, collects the matches of the current editor's text again. index is left one
     * before the first match after the replaced text, so that the following findNext selects it.
     */
    public void refreshMatches() {
        int from = Math.max(matchStart(), 0) + replacement.length();
        activity.findMatches(from, activity.currentEditor.getText());
        index--;
    }
}
