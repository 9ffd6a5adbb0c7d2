package libs;

import java.io.EOFException;
import java.io.IOException;
import java.util.zip.DataFormatException;
import java.util.zip.Inflater;

/**
 * Inflates compressed bytes from a BufferedSource into a Buffer2 sink. Closing ends the inflater
 * and closes the source.
 */
public final class InflaterSource implements Source {

    // Set once close() has run.
    public boolean closed;
    public final Inflater inflater;
    public int pendingInput;
    public final BufferedSource source;

    public InflaterSource(BufferedSource source, Inflater inflater) {
        this.source = source;
        this.inflater = inflater;
    }

    public @Override final Timeout timeout() {
        return source.source.timeout();
    }

    public @Override final void close() throws IOException {
        if (closed) {
            return;
        }

        // The inflater is ended before the flag is set. A second close() returns early, so end()
        // and source.close() run once.
        inflater.end();
        closed = true;
        source.close();
    }

    public @Override final long read(long count, Buffer2 sink) {
        try {
            // set when the source has no more bytes to supply
            boolean trailer = false;

            if (closed) {
                ErrorThrower.throwIllegalState("closed");
                return 0L;
            }
            if (count == 0L) {
                return 0L;
            }

            while (true) {

                Inflater inflater = this.inflater;
                if (inflater.needsInput()) {
                    if (pendingInput != 0) {
                        // setInput() has been called so some bytes are already consumed
                        int i = pendingInput;
                        // diff is how many bytes the inflater consumed since the last setInput.
                        // Skipping them leaves only unconsumed bytes in the source. For example,
                        // pendingInput 100 and remaining 30 skips 70 and leaves pendingInput at
                        // 30.
                        int diff = i - inflater.getRemaining();
                        pendingInput = i - diff;
                        source.skip(diff);
                    }
                    if (inflater.getRemaining() != 0) {
                        // Assume that the source is misbehaving
                        ErrorThrower.throwIllegalState("?");
                        return 0L;
                    }
                    // Supply more bytes to the Inflater
                    trailer = source.exhausted();
                    if (!trailer) {
                        // Only the head segment is handed over. pendingInput records its length so
                        // the consumed part can be skipped later.
                        BufferSegment s = source.buffer.head;
                        int c = s.limit - s.pos;
                        pendingInput = c;
                        inflater.setInput(s.data, s.pos, c);
                    }
                }

                // Inflate into the sink's writable segment; format errors are rethrown
                try {
                    BufferSegment s = sink.writableSegment(1);
                    // Output goes after s.limit, at most count bytes and no further than offset 8192.
                    int bytesInflated = inflater.inflate(s.data, s.limit, (int) Math.min(count, 8192 - s.limit));

                    if (bytesInflated > 0) {
                        s.limit += bytesInflated;
                        sink.size += bytesInflated;
                        // Returns after the first inflate that yields bytes, never more than count.
                        return bytesInflated;
                    }
                    // At the end of the deflate stream, or when a dictionary is needed, the
                    // consumed input is skipped. Any bytes after the stream stay in the source.
                    if (inflater.finished() || inflater.needsDictionary()) {
                        // consume remaining input bytes
                        int i = pendingInput;
                        if (i != 0) {
                            int diff = i - inflater.getRemaining();
                            pendingInput = i - diff;
                            source.skip(diff);
                        }
                        if (s.pos != s.limit) {
                            // there is data left in the buffer
                            return -1L;
                        }
                        // the buffer is spent, remove it
                        sink.head = s.remove();
                        DeviceInfo.recycle(s);
                        return -1L;
                    }
                    // The source is exhausted, nothing was inflated and the stream is not
                    // finished, so the data is truncated.
                    if (trailer) {
                        throw new EOFException("source exhausted prematurely");
                    }

                    // Inflater did not know when to finish, therefore more input is needed
                } catch (DataFormatException e) {
                    throw ViewUtils.wrap(e);
                }
            }
        } catch (Throwable thrown) {
            // Every throwable, checked or not, leaves unchanged even though read declares none.
            throw sneakyThrow(thrown);
        }
    }

    // Rethrows checked exceptions without declaring them.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is erased, so nothing is checked at runtime and the original throwable is
        // thrown as is.
        throw (T) thrown;
    }
}
