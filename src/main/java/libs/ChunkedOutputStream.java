/*
 * Wraps a stream and frames each non-empty write as one chunk of HTTP/1.1 chunked transfer coding.
 * Single-byte and whole-array writes go through the three-argument write, and close flushes and
 * then closes the wrapped stream once.
 */
package libs;

import java.io.IOException;
import java.io.OutputStream;

public class ChunkedOutputStream extends OutputStream {
    public volatile boolean closed;
    public final OutputStream out;

    public ChunkedOutputStream(OutputStream out) {
        this.out = out;
    }

    public void close() throws IOException {
        if (!this.closed) {
            OutputStream out = this.out;
            // Marked closed before flushing, so a repeated close returns at once even if the first
            // one threw.
            this.closed = true;
            if (out != null) {
                try {
                    flush();
                } catch (Throwable th) {
                }
                out.close();
            }
        }
    }

    public void flush() throws IOException {
        OutputStream out = this.out;
        if (out != null) {
            out.flush();
        }
    }

    // Writes one chunk: hex length line, data, then CRLF
    public void write(byte[] buffer, int offset, int count) throws IOException {
        // In chunked coding a zero-size chunk ends the body, so empty writes send nothing.
        if (count != 0) {
            // Chunk size is lowercase hex without padding: a count of 300 gives the header 12c
            // followed by CRLF.
            byte[] header = String.format("%x\r\n", new Object[]{Integer.valueOf(count)}).getBytes();
            OutputStream out = this.out;
            out.write(header);
            out.write(buffer, offset, count);
            out.write("\r\n".getBytes());
        }
    }

    public void write(int b) throws IOException {
        write(new byte[]{(byte) b}, 0, 1);
    }

    public void write(byte[] buffer) throws IOException {
        write(buffer, 0, buffer.length);
    }
}
