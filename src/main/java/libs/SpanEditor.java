/*
 * Keeps two tables of character offsets for an editable text, paragraph starts in lines and, when
 * enabled, wrapped row starts in widths, and patches only the affected paragraphs after an edit.
 * reflow widens an edit to whole paragraphs, then measureLine rescans that range, collecting new
 * offsets in a reused NetInfo scratch object, and splices them into the gap-buffered table while
 * later entries are shifted lazily by a pending delta. The lookup methods read the tables by
 * binary search. The constructor attaches a SpanTextWatcher bound to this editor, and a reflow
 * stops early when its WorkerThread is cancelled.
 */
package libs;

import android.graphics.Bitmap;
import android.text.TextPaint;
import android.text.TextUtils;

import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.HashMap;
import java.util.concurrent.atomic.AtomicBoolean;

public final class SpanEditor {

    public final EditableText text;
    public final boolean enabled;
    /**
     * Scratch buffers reused between reflows; handed out under lock and left null while a reflow
     * holds them, so a concurrent reflow builds its own NetInfo.
     */
    public NetInfo cache;

    /**
     * Wrap width for the widths table; at Integer.MAX_VALUE, as set before the first reflow, no
     * row overflows, so each paragraph stays one row.
     */
    public int maxWidth;
    /**
     * hintMargin plus 20, used as the tab stop spacing when measuring the widths table.
     */
    public final float margin;

    public final java.lang.Object lock = new java.lang.Object();

    /**
     * Start offsets of wrapped rows, filled only when enabled.
     */
    public final Collapsible widths;
    /**
     * Start offsets of paragraphs, one per newline-separated line.
     */
    public final Collapsible lines;

    public final int[] startCache = new int[10];
    public final int[] endCache = new int[10];
    public final TextPaint paint;

    public SpanEditor(EditableText text, boolean enabled, TextPaint paint, float hintMargin) {
        this.text = text;
        this.margin = hintMargin + 20;
        this.paint = paint;
        this.enabled = enabled;

        cache = new NetInfo();
        widths = new Collapsible();
        widths.set(0, 0);
        lines = new Collapsible();
        lines.set(0, 0);

        maxWidth = Integer.MAX_VALUE;
        // Measures the whole text once: start 0, nothing removed, the full length inserted.
        reflow(0, 0, text.length(), null);
        SpanTextWatcher[] watchers = text.getSpans(0, text.length(), SpanTextWatcher.class);
        for (SpanTextWatcher watcher : watchers) {
            this.text.removeSpan(watcher);
        }
        // inclusive-inclusive span with priority 128
        this.text.setSpan(new SpanTextWatcher(this), 0, this.text.length(), 8388626);
    }

    public final int getLineWidth(int which) {
        // this typically returns unless you passed bad value above last line
        // so negative values or something may throw index out of bound exception, ignore it
        try {
            // Maps a logical row to its slot in Complete by stepping over the gap, then adds the
            // pending shift values[1] to slots at or after values[0]; e.g. gapStart 3, gapLength 5
            // and which 4 read slot 9, and with values {7, 2} a stored 40 is returned as 42.
            if (which >= widths.gapStart) {
                which += widths.gapLength;
            }
            int value = widths.Complete[which];
            int[] values = (int[]) widths.target;
            return which >= values[0] ? value + values[1] : value;
        } catch (Throwable e) {
            return 0;
        }
    }

    public final int getLineCount() {
        // Subtracts the gap length and one from feedMeasure, e.g. feedMeasure 10 with a gap of 6
        // gives 3.
        return lines.feedMeasure - lines.gapLength - 1;
    }

    public final int getLineForOffset(int offset) {
        // Finds the last row whose start is at most offset: with starts 0, 5, 12 and a count of 3,
        // offset 7 tries row 1 (5, so low becomes 1), then row 2 (12, so high becomes 2), and
        // returns 1; an offset before every start maps to row 0.
        int high = getLineCount(), low = -1, guess;

        while (high - low > 1) {
            guess = (high + low) / 2;

            if (getLineOffset(guess) > offset)
                high = guess;
            else
                low = guess;
        }

        if (low < 0)
            return 0;
        return low;
    }

    public final int getLineOffset(int which) {
        // this typically returns unless you passed bad value above last line
        // so negative values or something may throw index out of bound exception, ignore it
        try {
            if (which >= lines.gapStart) {
                which += lines.gapLength;
            }
            int value = lines.Complete[which];
            int[] values = (int[]) lines.target;
            return which >= values[0] ? value + values[1] : value;
        } catch (Throwable e) {
            return 0;
        }
    }

    /**
     * before is how many characters at start were replaced and after how many now stand there;
     * text already holds the new content.
     */
    public final void reflow(int start, int before, int after, WorkerThread thread) {
        EditableText b = text;

        int end = b.length();
        int find;

        // Widens the edit back to the start of its paragraph, just past the previous newline,
        // adding the distance to both lengths.
        find = TextUtils.lastIndexOf(b, '\n', start - 1);
        if (find < 0)
            find = 0;
        else
            find++;

        find = start - find;
        before += find;
        after += find;
        start -= find;

        find = start + after;
        int findAfter = find;

        // Widens it forward to just past the next newline after the inserted text, or to the text
        // end. E.g. inserting X at 4 in "ab\ncXd\nef" with before 0 and after 1 becomes start 3,
        // before 3, after 4, covering "cXd\n".
        find = TextUtils.indexOf(b, '\n', findAfter);
        if (find < 0)
            find = end;
        else
            find++;

        before += find - findAfter;
        after += find - findAfter;

        NetInfo mCachedData;
        // Takes the scratch object and clears the field, so another reflow running at the same
        // time allocates its own instead of sharing buffers.
        synchronized (lock) {
            mCachedData = cache;
            cache = null;
        }

        if (mCachedData == null) {
            mCachedData = new NetInfo();
        }

        // Measures with a copy so the shared paint is not touched by this call.
        TextPaint paint = new TextPaint(this.paint);

        // The widths table wraps at maxWidth with margin as tab spacing; the lines table never
        // wraps and uses a tab spacing of 1.
        if (enabled) {
            measureLine(b, widths, mCachedData, start, after, before, end, thread, true, paint, maxWidth, margin);
        }
        measureLine(b, lines, mCachedData, start, after, before, end, thread, false, paint, Integer.MAX_VALUE, 1);

        synchronized (lock) {
            cache = mCachedData;
        }
        Arrays.fill(startCache, -1);
        Arrays.fill(endCache, -1);
    }

    /**
     * Rescans the paragraphs of an edited range and replaces their rows in pub. For the lines
     * table each paragraph yields its start offset; with hint set, each paragraph is split into
     * rows no wider than width, measured with paint. Offsets are collected by priv.append2 into
     * priv.state, counted by priv.blockSize, then spliced in; a cancelled thread makes it return
     * before pub changes.
     */
    public final void measureLine(EditableText text, Collapsible pub, NetInfo priv, int start, int after, int before, int length, WorkerThread thread, boolean hint, TextPaint paint, int width, float tabWidth) {
        int startChange;
        int endChange;

        // startChange is the row holding start and endChange the row holding the old end start +
        // before, searched in widths when hint is set and in lines otherwise.
        if (hint) {
            // hint lines are looked up in the widths table
            int high = widths.feedMeasure - widths.gapLength - 1, low = -1, guess;
            while (high - low > 1) {
                guess = (high + low) / 2;

                if (getLineWidth(guess) > start)
                    high = guess;
                else
                    low = guess;
            }

            if (low < 0)
                startChange = 0;
            else
                startChange = low;
        } else {
            startChange = getLineForOffset(start);
        }
        if (hint) {
            int findAfter = start + before;
            int high = widths.feedMeasure - widths.gapLength - 1, low = -1, guess;
            while (high - low > 1) {
                guess = (high + low) / 2;

                if (getLineWidth(guess) > findAfter)
                    high = guess;
                else
                    low = guess;
            }

            if (low < 0)
                endChange = 0;
            else
                endChange = low;
        } else {
            endChange = getLineForOffset(start + before);
        }

        int end = start + after;
        // When the range reaches the text end, every row from startChange to the last is replaced.
        if (end == length) {
            if (hint)
                endChange = widths.feedMeasure - widths.gapLength - 1;
            else
                endChange = getLineCount();
        }

        priv.blockSize = 0;

        int lineEnd = TextUtils.indexOf(text, '\n', start, end);

        // Scratch arrays are sized from the first line on first use and grown below for longer
        // lines; wst needs room for two widths per character.
        if (hint && (char[]) priv.other == null) {
            int expect = (lineEnd >= 0 ? lineEnd - start : end - start) + 1;
            priv.other = new char[FeatureFlags2.charArraySize(expect)];
            priv.name = new float[FeatureFlags2.floatArraySize(expect * 2)];
        }

        char[] chs = (char[]) priv.other;
        float[] wst = (float[]) priv.name;

        int lineStart = start;
        boolean skipLookup = true;
        while (true) {
            if (lineStart <= end) {
                if (skipLookup) {
                    skipLookup = false;
                } else {
                    lineEnd = TextUtils.indexOf(text, '\n', lineStart, end);
                }

                if (lineEnd < 0)
                    lineEnd = end;
                else
                    lineEnd++;

                if (thread != null && ThreadUtils.isCancelled(thread))
                    return;

                int lineLength = lineEnd - lineStart;
                if (hint && lineLength > chs.length) {
                    chs = new char[FeatureFlags2.charArraySize(lineLength)];
                    priv.other = chs;
                }
                if (hint && lineLength * 2 > wst.length) {
                    wst = new float[FeatureFlags2.floatArraySize(lineLength * 2)];
                    priv.name = wst;
                }

                if (hint)
                    text.getChars(lineStart, lineEnd, chs, 0);
                int tempEnd = lineStart;
                int ok = tempEnd;
                int last = ok;
                int next = last;
                float sum = 0;

                while (tempEnd < lineEnd) {
                    if (hint) {
                        HashMap widthCache = WidthCache.map;
                        int count = lineEnd - tempEnd;
                        // Widths for the rest of the line come from one call up to 512 characters,
                        // otherwise in 512-character chunks.
                        if (count <= 512)
                            paint.getTextWidths(text, tempEnd, lineEnd, wst);
                        else {
                            float[] chunk = new float[512];
                            for (int x = tempEnd; x < lineEnd; ) {
                                int chunkEnd = Math.min(x + 512, lineEnd);
                                // A chunk is shortened by one rather than end after a high
                                // surrogate, keeping the pair in one call, yet always covers at
                                // least one character.
                                if (chunkEnd < lineEnd && Character.isHighSurrogate(text.charAt(chunkEnd - 1)))
                                    chunkEnd--;
                                if (chunkEnd <= x)
                                    chunkEnd = x + 1;
                                int got;
                                got = paint.getTextWidths(text, x, chunkEnd,
                                        chunk);
                                int offset = x - tempEnd;
                                java.lang.System.arraycopy(chunk, 0, wst, offset, Math.min(got, count - offset));
                                x = chunkEnd;
                            }
                        }
                        // widths are kept in the second half of the array, at the character's offset in the line
                        java.lang.System.arraycopy(wst, 0, wst, tempEnd - lineStart + lineLength, count);

                        int segmentEnd = lineEnd;
                        for (int a = tempEnd; a < segmentEnd; a++) {
                            if (thread != null && ThreadUtils.isCancelled(thread))
                                return;

                            int which = a - lineStart;
                            char ch = chs[which];

                            // Advance to the next tab stop
                            if (ch == '\t') {
                                // Rounds down to a multiple of tabWidth after adding one: tabWidth
                                // 30 and sum 45 give (int)(75 / 30) * 30 = 60.
                                sum = (int) ((sum + tabWidth) / tabWidth) * tabWidth;

                            } else {
                                // Surrogate pair
                                if (ch >= 0xd800 && ch <= 0xdfff && a + 1 < segmentEnd) {
                                    // A code point inside NetInfo.sharedCount to
                                    // NetInfo.sharedIndex may be drawn as a bitmap fetched by
                                    // reflection from android.emoji.EmojiFactory, with the
                                    // instance, range and method cached in static NetInfo fields.
                                    int cd = Character.codePointAt(chs, which);
                                    if (cd >= NetInfo.sharedCount && cd <= NetInfo.sharedIndex) {
                                        Bitmap bitmap = null;

                                        if (priv.buffer == null || ((AtomicBoolean) priv.buffer).get()) {
                                            priv.buffer = new AtomicBoolean(false);
                                            if (NetInfo.sharedInstance == null) {
                                                try {
                                                    NetInfo.sharedInstance = Class.forName("android.emoji.EmojiFactory").getMethod("newAvailableInstance").invoke(null, (java.lang.Object[]) null);
                                                } catch (Exception ignored) {
                                                }

                                                if (NetInfo.sharedInstance != null) {
                                                    ((AtomicBoolean) priv.buffer).set(true);
                                                    try {
                                                        NetInfo.sharedCount = (Integer) NetInfo.sharedInstance.getClass().getMethod("getMinimumAndroidPua").invoke(NetInfo.sharedInstance, (java.lang.Object[]) null);
                                                        NetInfo.sharedIndex = (Integer) NetInfo.sharedInstance.getClass().getMethod("getMaximumAndroidPua").invoke(NetInfo.sharedInstance, (java.lang.Object[]) null);
                                                    } catch (Exception e) {
                                                        // Both bounds at -1 make the range test fail for
                                                        // every code point, so no further bitmap lookups
                                                        // follow.
                                                        NetInfo.sharedCount = -1;
                                                        NetInfo.sharedIndex = -1;
                                                    }
                                                } else {
                                                    NetInfo.sharedCount = -1;
                                                    NetInfo.sharedIndex = -1;
                                                }
                                            }
                                            try {
                                                Method method = NetInfo.cachedMethod;
                                                if (method == null) {
                                                    NetInfo.cachedMethod = method = NetInfo.sharedInstance.getClass().getMethod("getBitmapFromAndroidPua", int.class);
                                                }
                                                if (method != null) {
                                                    bitmap = (Bitmap) method.invoke(NetInfo.sharedInstance, cd);
                                                }
                                            } catch (Exception ignore) {
                                            }
                                        }
                                        if (bitmap != null) {
                                            // The bitmap is scaled to the font ascent: a 64 by 32
                                            // bitmap with ascent -20 adds 40; a++ then skips the
                                            // low surrogate.
                                            sum += bitmap.getWidth() * -paint.ascent() / bitmap.getHeight();
                                            a++;
                                        } else {
                                            sum += wst[which + lineLength];
                                        }
                                    } else {
                                        sum += wst[which + lineLength];
                                    }
                                } else if (ch != '\n') {
                                    sum += wst[which + lineLength];
                                }
                            }
                            // While the row still fits, break points go into last: after a space
                            // or tab; after . , : ; unless a digit stands on either side, so 3.5
                            // stays whole; after / or - unless a digit follows; and after a
                            // character from U+2E80 up that NetInfo.isWideChar accepts when the
                            // next one is also accepted.
                            if (sum <= width) {
                                next = a + 1;
                                if (ch == ' ' || ch == '\t'
                                        || ((ch == '.' || ch == ',' || ch == ':' || ch == ';')
                                        && (a - 1 < ok || !Character.isDigit(chs[a - 1 - lineStart]))
                                        && (next >= segmentEnd || !Character.isDigit(chs[next - lineStart])))
                                        || ((ch == '/' || ch == '-') && !(next < segmentEnd && Character.isDigit(chs[next - lineStart])))) {
                                    last = next;
                                } else {
                                    if (ch >= 0x2e80 && NetInfo.isWideChar(ch, true) && (next < segmentEnd && NetInfo.isWideChar(chs[next - lineStart], false)))
                                        last = next;
                                }

                                continue;
                            }

                            // The row overflowed at a. With a break point it ends there and the
                            // next row starts after any spaces; otherwise it ends before a, and
                            // when not even one character fit, next = ok + 1 forces one character
                            // onto the row so the scan always advances.
                            if (last != ok) {
                                while (last < segmentEnd && chs[last - lineStart] == ' ')
                                    last++;
                                priv.append2(ok);
                                next = last;
                            } else if (next != ok) {
                                priv.append2(ok);
                            } else {
                                priv.append2(ok);
                                next = ok + 1;
                            }
                            // A new row start before tempEnd cuts the segment there so the outer
                            // loop measures again from it; otherwise a is set so the loop resumes
                            // at next.
                            if (next < tempEnd) {
                                segmentEnd = next;
                                a = segmentEnd;
                            } else {
                                a = next - 1;
                            }
                            ok = last = next;
                            sum = 0;
                        }
                        tempEnd = segmentEnd;
                    } else {
                        tempEnd = lineEnd;
                    }

                    // Appends the start of the line's last row, or for the lines table the
                    // paragraph start, unless it would sit at lineEnd.
                    if (lineEnd != ok)
                        priv.append2(ok);
                }
                if (lineEnd != end) {
                    lineStart = lineEnd;
                    continue;
                }
            }

            // An empty range or one ending in a newline gets one more entry at end, the start of
            // the empty line that follows.
            if (end == start || text.charAt(end - 1) == '\n') {
                priv.append2(end);
            }
            break;
        }

        int newCount = priv.blockSize;
        // If the range stops before the text end, a last offset equal to end is the start of the
        // next, unchanged paragraph already in pub, so it is dropped.
        if (end != length && ((int[]) priv.state)[newCount - 1] == end)
            newCount--;

        {
            int count = endChange - startChange;

            // Moves the gap to just after the old rows, then widens it backward over them,
            // removing count rows starting at startChange.
            pub.moveGap(startChange + count);
            pub.gapStart -= count;
            pub.gapLength += count;

            int[] values = (int[]) pub.target;

            int find = startChange;
            if (find >= pub.gapStart)
                find += pub.gapLength;

            // values[0] marks where the pending shift values[1] begins; moving it to find bakes
            // the shift into entries it passes over, or takes it back off entries it moves back
            // across, so only entries from find on carry the shift.
            if (find != values[0]) {
                final int[] buffer = pub.Complete;
                if (find > values[0]) {
                    for (int j = values[0]; j < find; j++) {
                        buffer[j] += values[1];
                    }
                } else {
                    for (int j = find; j < values[0]; j++) {
                        buffer[j] -= values[1];
                    }
                }
                values[0] = find;
            }
            // Entries after the edit move by the change in length, e.g. replacing 3 characters
            // with 4 adds 1 to every later offset.
            values[1] += after - before;

            // Writes the newCount collected offsets from row startChange on.
            for (int i = 0; i < newCount; i++) {
                pub.set(startChange + i, ((int[]) priv.state)[i]);
            }
        }
    }
}
