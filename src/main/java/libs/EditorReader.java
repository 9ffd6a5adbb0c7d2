/*
 * Wraps an InputStreamReader to load text into a MiEditor, with a 65536-char buffer and mark and
 * reset. readCounted pulls text through readFully, readInternal and fillBuffer, then updates the
 * counters and rewrites lone CR chars in the caller's array. skipChars skips along the same
 * counted path, while skip moves past buffered text without counting. Each locked method locks on
 * the wrapped reader, and mark saves the counters plus editor.loadedBytes so that reset can
 * restore them.
 */
package libs;

import com.fenbemex.widgets.MiEditor;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;

/**
 * Buffered reader that counts letters, word ends, spaces and lines, turns lone CR into LF and
 * records the line-ending kind in editor.lineBreakType. The plain read methods throw, so callers use
 * readFully, readCounted or skip.
 */
public final class EditorReader extends Reader {
    public static final int INITIAL = 0;
    public boolean lastWasLetterOrDigit;
    public long charCount;
    public int letterCount;
    public int lineCount;
    public final MiEditor editor;
    public int readAheadLimit = INITIAL;
    public boolean pendingCr;
    public int wordBoundaries;
    public int bufferPos;
    public int bufferEnd;
    public char[] skipBuffer = null;
    /**
     * -1 means never marked; -2 means fillBuffer dropped the mark once at least readAheadLimit
     * chars were read past it, and reset reports the two cases with different messages.
     */
    public int markPos = -1;
    public int markLineCount = -1;
    public long markCharCount = -1;
    public long markEditorMarker = -1;
    public boolean markedPendingCr;
    public int spaceCount;
    public InputStreamReader reader;
    public char[] buffer;

    public EditorReader(MiEditor editor, InputStreamReader inputStreamReader) {
        // Handing the wrapped reader to Reader makes it the lock object, so every synchronized
        // block here locks on it.
        super(inputStreamReader);
        this.editor = editor;
        editor.loadedBytes = INITIAL;
        reader = inputStreamReader;
        buffer = new char[65536];
        bufferEnd = INITIAL;
        bufferPos = INITIAL;
    }

    /**
     * Each locked read path calls this first; close clears reader, after which this hands "Stream
     * closed" to MultiFunction.throwIo.
     */
    public final void ensureOpen() {
        if (reader == null) {
            MultiFunction.throwIo("Stream closed");
        }
    }

    @Override
    public final void close() throws IOException {
        synchronized (lock) {
            Reader r = reader;
            if (r != null) {
                r.close();
                reader = null;
                buffer = null;
            }
        }
    }

    /**
     * Refills the buffer, keeping the marked span while the mark is live. Example: markPos 1000,
     * bufferPos 65536 and readAheadLimit 100000 give kept 64536; the limit exceeds 65536, so a new
     * array of min(131072, 100000) = 100000 chars takes the span and reading resumes at index
     * 64536.
     */
    public final void fillBuffer() throws IOException {
        int n = INITIAL;
        int read;
        int kept;
        int newLength;

        if (markPos > -1) {
            kept = bufferPos - markPos;

            // The read-ahead has reached the limit, so the mark is dropped; n stays 0 and the
            // refill starts at index 0.
            if (kept >= readAheadLimit) {
                markPos = -2;
                readAheadLimit = INITIAL;
            } else {
                if (readAheadLimit <= buffer.length) {
                    java.lang.System.arraycopy(buffer, markPos, buffer, INITIAL, kept);
                    markPos = INITIAL;
                } else {
                    newLength = buffer.length * 2;
                    if (newLength > readAheadLimit) {
                        newLength = readAheadLimit;
                    }
                    char[] nb = new char[newLength];
                    java.lang.System.arraycopy(buffer, markPos, nb, INITIAL, kept);
                    buffer = nb;
                    markPos = INITIAL;
                }
                bufferEnd = kept;
                bufferPos = kept;
                n = kept;
            }
        }
        // Repeats while the wrapped reader returns 0, so only a positive count or -1 gets past.
        while ((read = reader.read(buffer, n, buffer.length - n)) == 0) {
            ;
        }
        // On -1 the positions stay with bufferPos not below bufferEnd, which readInternal takes as
        // end of stream.
        if (read > 0) {
            bufferEnd = read + n;
            bufferPos = n;
        }
    }

    @Override
    public final boolean ready() throws IOException {
        synchronized (lock) {
            ensureOpen();
            return bufferPos < bufferEnd || reader.ready();
        }
    }

    @Override
    public final int read() {
        throw new RuntimeException();
    }

    /**
     * Copies up to length buffered chars and returns -1 at end of stream; a request at least as
     * large as the buffer, with no live mark, reads straight into dest and skips the buffer.
     */
    public final int readInternal(char[] dest, int offset, int length) throws IOException {
        int toCopy;

        if (bufferPos >= bufferEnd) {
            if (length >= buffer.length && markPos <= -1) {
                return reader.read(dest, offset, length);
            }
            fillBuffer();
        }
        if (bufferPos >= bufferEnd) {
            return -1;
        }
        toCopy = Math.min(length, bufferEnd - bufferPos);
        java.lang.System.arraycopy(buffer, bufferPos, dest, offset, toCopy);
        bufferPos += toCopy;
        return toCopy;
    }

    /**
     * The first readInternal may block; later ones run only while the wrapped reader reports
     * ready, so fewer than n chars can come back. Returns 0 for n 0, -1 at end, and throws
     * IndexOutOfBoundsException for n below 0 or above cs.length.
     */
    public final int readFully(char[] cs, int n) throws IOException {
        int readBytes;
        int total;

        synchronized (lock) {
            ensureOpen();
            if (!(cs.length < 0 || n < 0) && n <= cs.length && n >= 0) {
                if (n != 0) {
                    readBytes = readInternal(cs, 0, n);
                    if (readBytes > 0) {
                        for (total = readBytes; total < n && reader.ready(); total += readBytes) {
                            readBytes = readInternal(cs, total, n - total);
                            if (readBytes <= 0) {
                                return total;
                            }
                        }
                        return total;
                    }
                    return readBytes;
                }
                return 0;
            }
            throw new IndexOutOfBoundsException();
        }
    }

    @Override
    public final int read(final char[] cbuf, final int off, final int len) {
        throw new RuntimeException();
    }

    /**
     * lastWasLetterOrDigit and pendingCr carry over between calls, so a word or a CR split across
     * two chunks is still handled.
     */
    public final int readCounted(char[] cs, int n) throws IOException {
        int readBytes;
        char c;

        synchronized (lock) {
            readBytes = readFully(cs, n);
            if (readBytes != -1) {
                // The chunk starts at 1 and keeps it if it has no CR; a CR makes it 3, and a LF
                // after a pending CR makes it 2, which later CRs in the chunk leave alone.
                editor.lineBreakType = 1;
                for (int i = INITIAL; i < readBytes; i++) {
                    c = cs[i];
                    boolean isAlphaNum = Character.isLetterOrDigit(c);
                    if (isAlphaNum) {
                        letterCount++;
                    } else {
                        // A non-letter right after a letter or digit ends a word; spaceCount rises
                        // only for a space in that spot, so a run of spaces counts once.
                        if (lastWasLetterOrDigit) {
                            wordBoundaries++;
                            if (c == ' ') {
                                spaceCount++;
                            }
                        }
                    }
                    lastWasLetterOrDigit = isAlphaNum;
                    // Example: a, CR, b, CR, LF, c comes back as a, LF, b, CR, LF, c, with
                    // lineCount up by 2 and lineBreakType 2.
                    if (c == '\r') {
                        if (editor.lineBreakType != 2) {
                            editor.lineBreakType = 3;
                        }
                        if (pendingCr) {
                            // the earlier CR was lone; it ends a line
                            if (i > 0) {
                                // At i 0 the pending CR was the last char of the previous chunk,
                                // already returned, so only lineCount changes.
                                cs[i - 1] = '\n';
                            }
                            lineCount++;
                        }
                        pendingCr = true;
                    } else {
                        boolean hadCr = pendingCr;
                        if (c == '\n') {
                            if (hadCr) {
                                editor.lineBreakType = 2;
                            }
                            pendingCr = false;
                            lineCount++;
                        } else if (hadCr) {
                            // a lone CR ends a line; turn it into LF
                            if (i > 0) {
                                cs[i - 1] = '\n';
                            }
                            pendingCr = false;
                            lineCount++;
                        }
                    }
                }
                charCount += (long) readBytes;
                return readBytes;
            }
            return -1;
        }
    }

    @Override
    public final void mark(int limit) {
        if (limit >= 0) {
            synchronized (lock) {
                ensureOpen();
                readAheadLimit = limit;
                markPos = bufferPos;
                markLineCount = lineCount;
                markCharCount = charCount;
                markEditorMarker = editor.loadedBytes;
                markedPendingCr = pendingCr;
            }
            return;
        }
        ErrorThrower.throwIllegalArgumentMessage("Read-ahead limit < 0");
    }

    @Override
    public final boolean markSupported() {
        return true;
    }

    /**
     * Restores the values mark saved; the IOException goes through sneakyThrow because this
     * override declares no checked exceptions.
     */
    @Override
    public final void reset() {
        try {
            synchronized (lock) {
                ensureOpen();
                if (markPos >= 0) {
                    bufferPos = markPos;
                    lineCount = markLineCount;
                    charCount = markCharCount;
                    editor.loadedBytes = markEditorMarker;
                    pendingCr = markedPendingCr;
                    return;
                }
                throw new IOException(markPos == -2 ? "Mark invalid" : "Stream not marked");
            }
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    /**
     * Skips by reading through readCounted, so skipped text still updates the counts and
     * line-ending state; skipBuffer is reused and grows only when too small. Example: count 10000
     * and chunkSize 4096 normally read 4096, 4096 and 1808 and return 10000.
     */
    public final long skipChars(int chunkSize, long count) throws IOException {
        int readBytes;

        if (count >= 0) {
            long n = Math.min(count, (long) chunkSize);
            synchronized (lock) {
                if (skipBuffer == null || skipBuffer.length < n) {
                    skipBuffer = new char[(int) n];
                }
                long remaining = count;
                while (remaining > 0) {
                    readBytes = readCounted(skipBuffer, (int) Math.min(remaining, n));
                    if (readBytes == -1) {
                        break;
                    }
                    remaining -= (long) readBytes;
                }
                return count - remaining;
            }
        }
        ErrorThrower.throwIllegalArgumentMessage("skip() value is negative");
        return 0;
    }

    @Override
    public final long skip(long count) throws IOException {
        long remaining;
        if (count >= 0L) {
            synchronized (lock) {
                ensureOpen();
                remaining = count;
                while (remaining > 0) {
                    if (bufferPos >= bufferEnd) {
                        fillBuffer();
                    }
                    if (bufferPos < bufferEnd) {
                        long available = (long) (bufferEnd - bufferPos);
                        if (remaining <= available) {
                            bufferPos = (int) (((long) bufferPos) + remaining);
                            remaining = 0L;
                            break;
                        }
                        remaining -= available;
                        bufferPos = bufferEnd;
                    } else {
                        break;
                    }
                }
                remaining = count - remaining;
            }
            return remaining;
        }
        ErrorThrower.throwIllegalArgumentMessage("skip value is negative");
        return 0L;
    }

    public final int getLineCount() {
        int i;
        synchronized (lock) {
            i = lineCount;
        }
        return i;
    }

    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
