package libs;

import java.io.Closeable;
import java.io.EOFException;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import android.os.ParcelFileDescriptor;

import com.fenbemex.ProgressListener;

/**
 * Stream copying, reading and skipping helpers.
 */
public final class IoUtils3 {

    private IoUtils3() {
    }

    /** Copies until the end of in and closes both streams; returns the count of bytes copied. */
    public static long copyToStream(InputStream in, OutputStream out, int bufferSize) {
        try {
            try {
                byte[] buf = new byte[Math.max(bufferSize, 1)];
                long total = 0;
                int n;
                while ((n = in.read(buf)) != -1) {
                    out.write(buf, 0, n);
                    total += n;
                }
                out.flush();
                return total;
            } finally {
                IoUtils.closeQuietly(in);
                IoUtils.closeQuietly(out);
            }
        } catch (Exception e) {
            throw IoUtils3.<RuntimeException>sneaky(e);
        }
    }

    /**
     * Copies until the end of in, reporting offset plus the bytes copied against length to the
     * listener, and stops with InterruptedIOException when the thread is interrupted. With close
     * set both streams are closed at the end. Returns the count of bytes copied.
     */
    public static long copyStream(InputStream in, OutputStream out, long offset, long length, int bufferSize,
                                  ProgressListener listener, boolean close) {
        try {
            try {
                byte[] buf = new byte[Math.max(bufferSize, 1)];
                long total = 0;
                int n;
                Thread thread = Thread.currentThread();
                while ((n = in.read(buf)) != -1) {
                    if (thread.isInterrupted()) {
                        throw new java.io.InterruptedIOException();
                    }
                    out.write(buf, 0, n);
                    total += n;
                    if (listener != null) {
                        listener.onProgress(offset + total, length);
                    }
                }
                out.flush();
                return total;
            } finally {
                if (close) {
                    IoUtils.closeQuietly(in);
                    IoUtils.closeQuietly(out);
                }
            }
        } catch (Exception e) {
            throw IoUtils3.<RuntimeException>sneaky(e);
        }
    }

    /** Writes text to out in charset and closes out. */
    public static void writeText(String text, OutputStream out, java.nio.charset.Charset charset) {
        try {
            out.write(text.getBytes(charset));
        } catch (IOException e) {
            throw IoUtils3.<RuntimeException>sneaky(e);
        } finally {
            IoUtils.closeQuietly(out);
        }
    }

    public static OutputStream openOutput(File file, boolean append) {
        try {
            File parent = file.getParentFile();
            if (parent != null && !parent.exists()) {
                parent.mkdirs();
            }
            return new FileOutputStream(file, append);
        } catch (Exception e) {
            throw IoUtils3.<RuntimeException>sneaky(e);
        }
    }

    /** ParcelFileDescriptor's mode for "r", "w", "wt", "wa", "rw" or "rwt". */
    public static int parseMode(String mode) {
        return ParcelFileDescriptor.parseMode(mode);
    }

    /** Reads from an InputStream, or from any other source with a read(byte[], int, int) method. */
    public static int read(Closeable source, byte[] b, int off, int len) {
        try {
            if (source instanceof InputStream) {
                return ((InputStream) source).read(b, off, len);
            }
            try {
                return (Integer) source.getClass().getMethod("read", byte[].class, int.class, int.class)
                        .invoke(source, b, off, len);
            } catch (ReflectiveOperationException e) {
                throw new IOException("Unreadable source: " + source.getClass().getName(), e);
            }
        } catch (Exception e) {
            throw IoUtils3.<RuntimeException>sneaky(e);
        }
    }

    /** Fills buf as far as the stream allows; returns the count read (less only at the end). */
    public static int readChunk(InputStream in, byte[] buf) {
        try {
            int total = 0;
            while (total < buf.length) {
                int n = in.read(buf, total, buf.length - total);
                if (n == -1) {
                    break;
                }
                total += n;
            }
            return total;
        } catch (Exception e) {
            throw IoUtils3.<RuntimeException>sneaky(e);
        }
    }

    /** Reads exactly len bytes into buf at off, or fails with EOFException. */
    public static void readRange(InputStream in, byte[] buf, int off, int len) {
        try {
            int total = 0;
            while (total < len) {
                int n = in.read(buf, off + total, len - total);
                if (n == -1) {
                    throw new EOFException();
                }
                total += n;
            }
        } catch (Exception e) {
            throw IoUtils3.<RuntimeException>sneaky(e);
        }
    }

    /** Skips up to n bytes, reading where skip makes no progress; returns the count skipped. */
    public static long skip(InputStream in, long n) {
        try {
            long remaining = n;
            byte[] buf = null;
            while (remaining > 0) {
                long s = in.skip(remaining);
                if (s <= 0) {
                    if (buf == null) {
                        buf = new byte[(int) Math.min(8192, remaining)];
                    }
                    int r = in.read(buf, 0, (int) Math.min(buf.length, remaining));
                    if (r == -1) {
                        break;
                    }
                    s = r;
                }
                remaining -= s;
            }
            return n - remaining;
        } catch (Exception e) {
            throw IoUtils3.<RuntimeException>sneaky(e);
        }
    }

    /** Skips exactly n bytes, or fails with EOFException. */
    public static void skipFully(InputStream in, long n) {
        try {
            if (skip(in, n) < n) {
                throw new EOFException();
            }
        } catch (Exception e) {
            throw IoUtils3.<RuntimeException>sneaky(e);
        }
    }

    @SuppressWarnings("unchecked")
    static <T extends Throwable> RuntimeException sneaky(Throwable t) throws T {
        throw (T) t;
    }
}
