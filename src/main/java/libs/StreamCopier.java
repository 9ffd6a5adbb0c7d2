package libs;

import com.fenbemex.ProgressListener;

import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Copies a stream to its end with progress reports, reads and skips exact byte counts.
 */
public final class StreamCopier {

    private StreamCopier() {
    }

    /**
     * Copies in to its end into out and returns the bytes copied. The listener, when given, hears
     * done + bytes copied so far of total after each chunk; bufferSize is the chunk size, kept
     * between 4 KiB and 1 MiB. With close set both streams are closed afterwards, also on failure.
     */
    public static long copy(InputStream in, OutputStream out, long done, long total, long bufferSize,
            ProgressListener listener, boolean close) throws IOException {
        try {
            byte[] buffer = new byte[(int) Math.max(4096L, Math.min(bufferSize, 1L << 20))];
            long copied = 0L;
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
                copied += n;
                if (listener != null) {
                    listener.onProgress(done + copied, total);
                }
            }
            out.flush();
            return copied;
        } finally {
            if (close) {
                IoUtils.closeQuietly(in);
                IoUtils.closeQuietly(out);
            }
        }
    }

    public static long copyStream(InputStream in, OutputStream out, long done, long total, long bufferSize,
            ProgressListener listener, boolean close) throws IOException {
        return copy(in, out, done, total, bufferSize, listener, close);
    }

    /** Copies in to its end into out, then closes both. */
    public static long copyToStream(InputStream in, OutputStream out, int bufferSize) throws IOException {
        return copy(in, out, 0L, 0L, bufferSize, null, true);
    }

    /** Fills buffer from in; an EOFException when the stream ends first. */
    public static void readChunk(InputStream in, byte[] buffer) throws IOException {
        int offset = 0;
        while (offset < buffer.length) {
            int n = in.read(buffer, offset, buffer.length - offset);
            if (n < 0) {
                throw new EOFException();
            }
            offset += n;
        }
    }

    /** Skips exactly count bytes of in; an EOFException when the stream ends first. */
    public static void skipFully(InputStream in, long count) throws IOException {
        while (count > 0) {
            long skipped = in.skip(count);
            if (skipped <= 0) {
                // skip may stop early without being at the end; one read tells which.
                if (in.read() < 0) {
                    throw new EOFException();
                }
                skipped = 1;
            }
            count -= skipped;
        }
    }
}
