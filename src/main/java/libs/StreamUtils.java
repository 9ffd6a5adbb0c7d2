package libs;

import com.fenbemex.ProgressListener;

import java.io.ByteArrayOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/** Reading, skipping and copying streams. */
public final class StreamUtils {

    /** Reads exactly length bytes into buffer at offset, or fails with EOFException. */
    public static void readFully(InputStream in, byte[] buffer, int offset, int length) throws IOException {
        int done = 0;
        while (done < length) {
            int n = in.read(buffer, offset + done, length - done);
            if (n < 0) {
                throw new EOFException();
            }
            done += n;
        }
    }

    /**
     * Goes on after a first read that gave read bytes at offset, until length bytes stand there or
     * the stream ends. Returns the bytes that stand there, or -1 when the first read found the end.
     */
    public static int readFully(InputStream in, byte[] buffer, int read, int offset, int length) throws IOException {
        if (read < 0) {
            return -1;
        }
        int done = read;
        while (done < length) {
            int n = in.read(buffer, offset + done, length - done);
            if (n < 0) {
                break;
            }
            done += n;
        }
        return done;
    }

    /**
     * The stream's bytes from skip on, read bufferSize at a time; close closes the stream after. A
     * read failure comes out as UncheckedIOException.
     */
    public static byte[] readBytes(InputStream in, int bufferSize, long skip, boolean close) {
        try {
            if (skip > 0) {
                skip(in, skip);
            }
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[Math.max(bufferSize, 1)];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            return out.toByteArray();
        } catch (IOException e) {
            throw new java.io.UncheckedIOException(e);
        } finally {
            if (close) {
                IoUtils.closeQuietly(in);
            }
        }
    }

    /** Skips count bytes, or fails with EOFException when the stream ends first. */
    public static void skip(InputStream in, long count) throws IOException {
        long left = count;
        while (left > 0) {
            long n = in.skip(left);
            if (n <= 0) {
                if (in.read() < 0) {
                    throw new EOFException();
                }
                n = 1;
            }
            left -= n;
        }
    }

    /**
     * Copies in to out; the bytes count on from offset toward total for the listener. close closes
     * both streams after. Returns offset plus the bytes copied.
     */
    public static long copy(InputStream in, OutputStream out, long offset, long total, int bufferSize, ProgressListener listener,
            boolean close) throws IOException {
        long done = offset;
        try {
            byte[] buffer = new byte[Math.max(bufferSize, 1)];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
                done += n;
                if (listener != null) {
                    listener.onProgress(done, total);
                }
            }
            out.flush();
        } finally {
            if (close) {
                IoUtils.closeQuietly(in);
                IoUtils.closeQuietly(out);
            }
        }
        return done;
    }
}
