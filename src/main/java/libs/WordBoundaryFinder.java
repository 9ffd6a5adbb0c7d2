package libs;

import android.text.TextUtils;

import java.text.BreakIterator;
import java.util.Locale;

/**
 * Finds word boundaries in a window around an edit. Positions passed in and returned refer to the
 * full text; offset maps them into the window.
 */
public final class WordBoundaryFinder {

    public final BreakIterator iterator;
    public java.lang.String text;
    public int offset;

    public WordBoundaryFinder() {
        Locale locale = Locale.getDefault();
        iterator = BreakIterator.getWordInstance(locale);
    }

    /**
     * Skips breaks not preceded by a letter or digit, so the result ends a word. Returns DONE if
     * no such break exists.
     */
    public final int following(int offset) {
        int pos = iterator.following(offset - this.offset);
        while (true) {
            if (pos == BreakIterator.DONE)
                return BreakIterator.DONE;
            // pos could be the first position in the string. If so, we need another break.
            if (pos >= 1 && pos <= text.length() &&
                    Character.isLetterOrDigit(text.codePointBefore(pos)))
                return pos + this.offset;
            pos = iterator.following(pos);
        }
    }

    /**
     * Skips breaks not followed by a letter or digit, so the result starts a word. Returns DONE if
     * no such break exists.
     */
    public final int preceding(int offset) {
        int pos = iterator.preceding(offset - this.offset);
        while (true) {
            if (pos == BreakIterator.DONE)
                return BreakIterator.DONE;
            // pos could be the last position in the string. If so, we need another break.
            if (pos >= 0 && pos < text.length() &&
                    Character.isLetterOrDigit(text.codePointAt(pos)))
                return pos + this.offset;
            pos = iterator.preceding(pos);
        }
    }

    /**
     * Must run before following or preceding. For example, start 200 and end 210 give the window
     * 150 to 260, clamped to the text.
     */
    public final void prepare(EditableText text, int start, int end) {
        final int CONTEXT_WINDOW = 50; // 50 the size of the context for word boundary.
        this.offset = Math.max(0, start - CONTEXT_WINDOW);
        this.text = TextUtils.substring(text,
                offset, Math.min(text.length(), end + CONTEXT_WINDOW));
        iterator.setText(this.text);
    }
}
