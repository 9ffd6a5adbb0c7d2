package libs;

import android.text.Editable;
import android.text.InputFilter;
import android.text.Selection;
import android.text.SpanWatcher;
import android.text.Spanned;
import android.text.TextWatcher;

import java.lang.reflect.Array;
import java.util.Arrays;

/**
 * The code editor's text: the characters of a TextBuffer made editable, with spans (the selection
 * among them), input filters and text watchers. It also indexes its lines (1-based) and holds the
 * editor's syntax highlighting state.
 */
public class EditableText extends TextBuffer implements Editable {

    private static final InputFilter[] NO_FILTERS = new InputFilter[0];

    public InputFilter[] filters = NO_FILTERS;
    /** How many text watcher notifications are running; above 0 an edit comes from a watcher. */
    public int depth;
    /** Size of the character array. */
    public int capacity;
    public boolean autoIndent;
    public UndoInputFilter undoFilter;
    public DocumentHandler documentHandler;
    public SpanEditor spanLayout;
    /** Cleared of its search highlight when the selection moves without keeping it. */
    public Collapsible collapsible;

    private Object[] spans = new Object[0];
    private int[] spanStarts = new int[0];
    private int[] spanEnds = new int[0];
    private int[] spanFlags = new int[0];
    private int spanCount;
    /** Offsets of the line starts, rebuilt after an edit when first needed. */
    private int[] lineStarts;
    private int lineCount;

    /** Takes over the first length characters of buffer, which is not used afterwards. */
    public EditableText(int length, TextBuffer buffer) {
        super("", 0, 0);
        this.chars = buffer.chars;
        this.count = Math.min(length, buffer.count);
        this.capacity = this.chars.length;
    }

    // ---- editing

    @Override
    public EditableText replace(int st, int en, CharSequence source, int start, int end) {
        if (st < 0 || en < st || en > count) {
            throw new IndexOutOfBoundsException("replace (" + st + " ... " + en + ") on length " + count);
        }
        for (InputFilter filter : filters) {
            CharSequence filtered = filter.filter(source, start, end, this, st, en);
            if (filtered != null) {
                source = filtered;
                start = 0;
                end = filtered.length();
            }
        }
        int before = en - st;
        int after = end - start;
        if (before == 0 && after == 0) {
            return this;
        }
        TextWatcher[] watchers = getSpans(st, st + before, TextWatcher.class);
        depth++;
        try {
            for (TextWatcher watcher : watchers) {
                watcher.beforeTextChanged(this, st, before, after);
            }
        } finally {
            depth--;
        }

        int delta = after - before;
        if (count + delta > chars.length) {
            chars = Arrays.copyOf(chars, Math.max(count + delta, count + Math.max(unit, count >> 1)));
            capacity = chars.length;
        }
        System.arraycopy(chars, en, chars, en + delta, count - en);
        for (int i = 0; i < after; i++) {
            chars[st + i] = source.charAt(start + i);
        }
        count += delta;
        lineStarts = null;
        // The syntax colours follow the edit: later tokens shift, the ones it touched are read again.
        if (documentHandler != null) {
            documentHandler.adjustHighlight(st, en, count, delta, new TaggedHolder(this, (byte) 0));
        }
        moveSpans(st, en, after);
        if (source instanceof Spanned) {
            copySpans((Spanned) source, start, end, st);
        }

        depth++;
        try {
            for (TextWatcher watcher : watchers) {
                watcher.onTextChanged(this, st, before, after);
            }
            for (TextWatcher watcher : watchers) {
                watcher.afterTextChanged(this);
            }
        } finally {
            depth--;
        }
        // The caret moved with the edit: the editor's highlighter updates it and the info bar.
        if (collapsible != null) {
            collapsible.onSelectionChanged(null);
        }
        return this;
    }

    /** The span ends inside a replaced range: a point goes after the new text, a mark before. */
    private void moveSpans(int st, int en, int after) {
        int delta = after - (en - st);
        for (int i = spanCount - 1; i >= 0; i--) {
            boolean wasEmpty = spanStarts[i] == spanEnds[i];
            spanStarts[i] = movePosition(spanStarts[i], st, en, after, delta, (spanFlags[i] & 0xF0) == 0x20);
            spanEnds[i] = movePosition(spanEnds[i], st, en, after, delta, (spanFlags[i] & 0x0F) == 0x02);
            if (spanEnds[i] < spanStarts[i]) {
                spanEnds[i] = spanStarts[i];
            }
            // An exclusive span whose text is all deleted is dropped.
            if (!wasEmpty && spanStarts[i] == spanEnds[i]
                    && (spanFlags[i] & Spanned.SPAN_POINT_MARK_MASK) == Spanned.SPAN_EXCLUSIVE_EXCLUSIVE) {
                removeSpanAt(i);
            }
        }
    }

    private static int movePosition(int p, int st, int en, int after, int delta, boolean point) {
        if (p < st) {
            return p;
        }
        if (p > en) {
            return p + delta;
        }
        if (p == st && p < en) {
            return st;
        }
        if (p == en && st < en) {
            return st + after;
        }
        return point ? st + after : st;
    }

    private void copySpans(Spanned source, int start, int end, int at) {
        Object[] copied = source.getSpans(start, end, Object.class);
        for (Object span : copied) {
            int s = Math.max(source.getSpanStart(span), start) - start + at;
            int e = Math.min(source.getSpanEnd(span), end) - start + at;
            if (s <= e) {
                setSpan(span, s, e, source.getSpanFlags(span));
            }
        }
    }

    /** Replaces st..en with srcStart..srcEnd of source; moveCursor puts the cursor after it. */
    public void replaceRange(int st, int en, int srcStart, int srcEnd, Editable source, boolean moveCursor) {
        int oldCount = count;
        replace(st, en, source, srcStart, srcEnd);
        if (moveCursor) {
            int cursor = en + (count - oldCount);
            Selection.setSelection(this, cursor, cursor);
        }
    }

    @Override
    public EditableText replace(int st, int en, CharSequence text) {
        return replace(st, en, text, 0, text.length());
    }

    @Override
    public EditableText insert(int where, CharSequence text, int start, int end) {
        return replace(where, where, text, start, end);
    }

    @Override
    public EditableText insert(int where, CharSequence text) {
        return replace(where, where, text, 0, text.length());
    }

    @Override
    public EditableText delete(int st, int en) {
        return replace(st, en, "", 0, 0);
    }

    @Override
    public EditableText append(CharSequence text) {
        return replace(count, count, text, 0, text.length());
    }

    @Override
    public EditableText append(CharSequence text, int start, int end) {
        return replace(count, count, text, start, end);
    }

    @Override
    public EditableText append(char c) {
        return append(String.valueOf(c));
    }

    @Override
    public void clear() {
        replace(0, count, "", 0, 0);
    }

    @Override
    public void clearSpans() {
        for (int i = spanCount - 1; i >= 0; i--) {
            removeSpanAt(i);
        }
    }

    @Override
    public void setFilters(InputFilter[] filters) {
        this.filters = filters != null ? filters : NO_FILTERS;
    }

    @Override
    public InputFilter[] getFilters() {
        return filters;
    }

    /** Shrinks the character array to length characters, or to the text if that is longer. */
    public void trimToSize(int length) {
        chars = Arrays.copyOf(chars, Math.max(length, count));
        capacity = chars.length;
    }

    // ---- selection

    /** keepHighlight false also clears the editor's search highlight. */
    public void setSelection(int start, int end, boolean keepHighlight) {
        Selection.setSelection(this, start, end);
        if (!keepHighlight && collapsible != null) {
            collapsible.clearHighlight();
        }
    }

    public void select(int start, int end, boolean keepHighlight) {
        setSelection(start, end, keepHighlight);
    }

    /** The selected text, or "" without a selection. */
    public String getSelectedText() {
        int start = Selection.getSelectionStart(this);
        int end = Selection.getSelectionEnd(this);
        if (start < 0 || end < 0) {
            return "";
        }
        return getText(Math.min(start, end), Math.max(start, end));
    }

    // ---- text

    public String getText(int start, int end) {
        return new String(chars, start, end - start);
    }

    public String getRange(int start, int end) {
        return getText(start, end);
    }

    public CharSequence subText(int start, int end) {
        return getText(start, end);
    }

    @Override
    public void getChars(int start, int end, char[] dest, int destoff) {
        if (start < 0 || end < start || end > count) {
            throw new IndexOutOfBoundsException("getChars (" + start + " ... " + end + ") on length " + count);
        }
        System.arraycopy(chars, start, dest, destoff, end - start);
    }

    // ---- lines, numbered from 1

    private void indexLines() {
        if (lineStarts != null) {
            return;
        }
        int[] starts = new int[16];
        int n = 1;
        for (int i = 0; i < count; i++) {
            if (chars[i] == '\n') {
                if (n == starts.length) {
                    starts = Arrays.copyOf(starts, n * 2);
                }
                starts[n++] = i + 1;
            }
        }
        lineStarts = starts;
        lineCount = n;
    }

    public int getLineCount() {
        indexLines();
        return lineCount;
    }

    /** The offset where line starts; lines past the end start at the end of the text. */
    public int getLineStart(int line) {
        indexLines();
        if (line <= 1) {
            return 0;
        }
        return line > lineCount ? count : lineStarts[line - 1];
    }

    /** The offset of the line's end, before its line break. */
    public int getLineEnd(int line) {
        indexLines();
        if (line < 1) {
            return 0;
        }
        return line >= lineCount ? count : lineStarts[line] - 1;
    }

    /** The offset of the start of line (for going to a line number). */
    public int getLineOffset(int line) {
        return getLineStart(line);
    }

    // ---- syntax highlighting

    /** Highlights the text in the language that syntax (a name or file name) gives. */
    public void loadContent(String syntax, InterruptibleThread thread) {
        String text = getString();
        DocumentHandler handler = new DocumentHandler(syntax, text);
        handler.insertLines(text, 0, false, thread);
        documentHandler = handler;
    }

    /** Highlights the text again in another language. */
    public void applySyntax(String syntax, WorkerThread thread) {
        loadContent(syntax, thread);
    }

    // ---- spans

    private int indexOfSpan(Object what) {
        for (int i = 0; i < spanCount; i++) {
            if (spans[i] == what) {
                return i;
            }
        }
        return -1;
    }

    @Override
    public void setSpan(Object what, int start, int end, int flags) {
        if (start < 0 || end < start || end > count) {
            throw new IndexOutOfBoundsException("setSpan (" + start + " ... " + end + ") on length " + count);
        }
        int i = indexOfSpan(what);
        if (i >= 0) {
            int oldStart = spanStarts[i];
            int oldEnd = spanEnds[i];
            spanStarts[i] = start;
            spanEnds[i] = end;
            spanFlags[i] = flags;
            for (SpanWatcher watcher : getSpans(Math.min(oldStart, start), Math.max(oldEnd, end), SpanWatcher.class)) {
                watcher.onSpanChanged(this, what, oldStart, oldEnd, start, end);
            }
            return;
        }
        if (spanCount == spans.length) {
            int size = Math.max(8, spanCount * 2);
            spans = Arrays.copyOf(spans, size);
            spanStarts = Arrays.copyOf(spanStarts, size);
            spanEnds = Arrays.copyOf(spanEnds, size);
            spanFlags = Arrays.copyOf(spanFlags, size);
        }
        spans[spanCount] = what;
        spanStarts[spanCount] = start;
        spanEnds[spanCount] = end;
        spanFlags[spanCount] = flags;
        spanCount++;
        for (SpanWatcher watcher : getSpans(start, end, SpanWatcher.class)) {
            watcher.onSpanAdded(this, what, start, end);
        }
    }

    @Override
    public void removeSpan(Object what) {
        int i = indexOfSpan(what);
        if (i >= 0) {
            removeSpanAt(i);
        }
    }

    private void removeSpanAt(int i) {
        Object what = spans[i];
        int start = spanStarts[i];
        int end = spanEnds[i];
        int tail = spanCount - i - 1;
        System.arraycopy(spans, i + 1, spans, i, tail);
        System.arraycopy(spanStarts, i + 1, spanStarts, i, tail);
        System.arraycopy(spanEnds, i + 1, spanEnds, i, tail);
        System.arraycopy(spanFlags, i + 1, spanFlags, i, tail);
        spanCount--;
        spans[spanCount] = null;
        for (SpanWatcher watcher : getSpans(start, end, SpanWatcher.class)) {
            watcher.onSpanRemoved(this, what, start, end);
        }
    }

    @Override
    public int getSpanStart(Object what) {
        int i = indexOfSpan(what);
        return i >= 0 ? spanStarts[i] : -1;
    }

    @Override
    public int getSpanEnd(Object what) {
        int i = indexOfSpan(what);
        return i >= 0 ? spanEnds[i] : -1;
    }

    @Override
    public int getSpanFlags(Object what) {
        int i = indexOfSpan(what);
        return i >= 0 ? spanFlags[i] : 0;
    }

    /**
     * The spans of kind that touch queryStart..queryEnd, higher priority first. A non-empty span
     * that only borders a non-empty range is left out.
     */
    @Override
    @SuppressWarnings("unchecked")
    public <T> T[] getSpans(int queryStart, int queryEnd, Class<T> kind) {
        if (kind == null) {
            kind = (Class<T>) Object.class;
        }
        int[] order = new int[spanCount];
        int n = 0;
        for (int i = 0; i < spanCount; i++) {
            int s = spanStarts[i];
            int e = spanEnds[i];
            if (s > queryEnd || e < queryStart) {
                continue;
            }
            if (s != e && queryStart != queryEnd && (s == queryEnd || e == queryStart)) {
                continue;
            }
            if (!kind.isInstance(spans[i])) {
                continue;
            }
            // Insertion sort by priority keeps the order of equal priorities.
            int priority = spanFlags[i] & Spanned.SPAN_PRIORITY;
            int j = n;
            while (j > 0 && (spanFlags[order[j - 1]] & Spanned.SPAN_PRIORITY) < priority) {
                order[j] = order[j - 1];
                j--;
            }
            order[j] = i;
            n++;
        }
        T[] result = (T[]) Array.newInstance(kind, n);
        for (int j = 0; j < n; j++) {
            result[j] = (T) spans[order[j]];
        }
        return result;
    }

    @Override
    public int nextSpanTransition(int start, int limit, Class kind) {
        if (kind == null) {
            kind = Object.class;
        }
        for (int i = 0; i < spanCount; i++) {
            if (!kind.isInstance(spans[i])) {
                continue;
            }
            if (spanStarts[i] > start && spanStarts[i] < limit) {
                limit = spanStarts[i];
            }
            if (spanEnds[i] > start && spanEnds[i] < limit) {
                limit = spanEnds[i];
            }
        }
        return limit;
    }
}
