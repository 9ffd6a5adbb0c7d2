package libs;

import android.text.Spannable;
import android.text.style.CharacterStyle;

import com.fenbemex.widgets.MiEditor;

/**
 * Applies one syntax match's styles on the main thread. The match [matchStart, matchEnd] is cut
 * to the highlighted range [rangeStart, rangeEnd] and to the current length of the text.
 */
public final class SpanRunnable implements Runnable {
    public final MiEditor editor;
    public final Spannable text;
    public final int rangeStart;
    public final int matchStart;
    public final int rangeEnd;
    public final int matchEnd;
    public final CharacterStyle[] spans;

    public SpanRunnable(MiEditor editor, Spannable text, int rangeStart, int matchStart, int rangeEnd,
                        int matchEnd, CharacterStyle[] spans) {
        this.editor = editor;
        this.text = text;
        this.rangeStart = rangeStart;
        this.matchStart = matchStart;
        this.rangeEnd = rangeEnd;
        this.matchEnd = matchEnd;
        this.spans = spans;
    }

    @Override
    public void run() {
        int start = Math.max(matchStart, rangeStart);
        int end = Math.min(Math.min(matchEnd, rangeEnd), text.length());
        if (start < 0 || start >= end) {
            return;
        }
        for (CharacterStyle span : spans) {
            text.setSpan(span, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
    }
}
