/*
 * Works in one of two modes, chosen by the constructor. In mode 0 it joins a list of URLs into one
 * stream: it opens each URL with HTTP GET, requires status 200, reads it to the end, closes it and
 * moves to the next. Closing a mode 0 stream removes the ThreadDump's name from StreamRegistry. In
 * mode 1 the constructor first reads 22 bytes into a ring buffer. After that, each read returns
 * the byte taken in 22 reads earlier, so the last 22 bytes of the wrapped stream are held back.
 */
package libs;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public final class SegmentedInputStream extends InputStream {
    /**
     * 0 for the URL sequence, 1 for the look-ahead buffer.
     */
    public final byte mode;
    // Segment list in mode 0, look-ahead buffer in mode 1
    public final java.lang.Object source;
    /**
     * In mode 0, the index of the next URL to open. In mode 1, the ring slot to hand out and
     * refill next.
     */
    public int position;
    /**
     * In mode 0 this is null between segments. In mode 1 it is the wrapped stream.
     */
    public InputStream current;

    public SegmentedInputStream(final InputStream stream) {
        super();
        this.mode = 1;
        this.source = new int[22];
        try {
            int i = 0;
            while (true) {
                int[] lookAhead = (int[]) this.source;
                if (i == lookAhead.length) {
                    break;
                }
                // A stream shorter than 22 bytes fails in the constructor with an end-of-file
                // error.
                if ((lookAhead[i] = stream.read()) < 0) {
                    ErrorThrower.throwEof();
                    throw null;
                }
                ++i;
            }
            this.position = 0;
            this.current = stream;
        } catch (Throwable e) {
            // Lets checked exceptions leave the constructor, which does not declare them.
            throw sneakyThrow(e);
        }
    }

    @Override
    public void close() throws IOException {
        switch (mode) {
            case 0:
                IoUtils.closeQuietly(current);
                StreamRegistry.streams.remove(((ThreadDump) this.source).name);
                super.close();
                return;
            default:
                super.close();
        }
    }

    @Override
    public int read(byte[] buffer, int offset, int length) throws IOException {
        switch (mode) {
            case 0: {
                ThreadDump threadDump = (ThreadDump) source;
                java.util.List urls = threadDump.frames;
                int result;
                // An interrupted owning thread turns the read into an IOException.
                if (!threadDump.thread.isInterrupted()) {
                    InputStream stream = current;
                    result = -1;
                    if (stream == null) {
                        // Returns -1 once every URL has been opened and read.
                        if (position >= urls.size()) {
                            return result;
                        }

                        java.lang.String url = (java.lang.String) urls.get(position);
                        try {
                            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
                            connection.setRequestMethod("GET");
                            connection.connect();
                            // A response other than 200 is logged and aborts the read with an
                            // IOException.
                            if (connection.getResponseCode() != 200) {
                                throw new IOException("Unexpected response code " + connection.getResponseCode()
                                        + " for " + url);
                            }
                            stream = current = connection.getInputStream();
                            // Advanced only after the segment opens, so a failed URL is retried on
                            // the next read.
                            position++;
                        } catch (IOException e) {
                            AppLogger.errorWithThrowable("HlsProxyServer", "Failed to open segment: " + url, e);
                            throw e;
                        }
                    }

                    result = stream.read(buffer, offset, length);
                    // Moves on by recursing into the next segment. An empty segment just recurses
                    // again, until a segment gives data or the list runs out.
                    if (result == -1) {
                        // Current segment finished, continue with the next one
                        IoUtils.closeQuietly(current);
                        current = null;
                        result = read(buffer, offset, length);
                    }
                } else {
                    ErrorThrower.throwIoMessage("Calling thread was interrupted.");
                    result = 0;
                }
                return result;
            }
            default:
                return super.read(buffer, offset, length);
        }
    }

    public SegmentedInputStream(final ThreadDump threadDump) {
        super();
        this.mode = 0;
        this.source = threadDump;
        this.position = 0;
    }

    @Override
    public final int read() throws IOException {
        byte mode = this.mode;
        int i = -1;
        switch (mode) {
            case 0:
                byte[] single = new byte[1];
                // Masks the byte to 0..255 so that a 0xFF byte is not mistaken for -1 at end of
                // stream.
                return read(single, 0, 1) != -1 ? single[0] & 255 : i;
            default:
                // Each byte read goes into the current slot, and the old byte in that slot is
                // returned. The slot then advances, wrapping from 21 to 0. When the wrapped stream
                // ends, -1 is returned and the 22 buffered bytes are never handed out.
                int read = current.read();
                if (read >= 0) {
                    int[] lookAhead = (int[]) source;
                    i = lookAhead[position];
                    lookAhead[position] = read;
                    position = (position + 1) % lookAhead.length;
                }

        }
        return i;
    }

    // Rethrows a checked exception without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
