/*
 * Reads an HTTP body sent with chunked transfer encoding, giving the caller only chunk data and
 * never the hex size lines or CRLF terminators. read parses a new size line whenever the current
 * chunk is used up, then reads at most that many bytes through the parent source. close drains
 * unread chunks when it can, and otherwise marks the connection unusable so it is not reused in
 * the middle of a body.
 */
package libs;

import java.io.IOException;
import java.net.ProtocolException;

public final class ChunkedSource extends AbstractSource {
    public final Registry codec;
    /**
     * -1 means no chunk size has been read yet and 0 means the current chunk is used up; either
     * value makes read parse the next size line.
     */
    public long bytesRemaining = -1L;
    public boolean hasMoreChunks = true;
    public final Request2 request;

    public ChunkedSource(Registry codec, Request2 request) {
        super(codec);
        this.codec = codec;
        this.request = request;

    }

    @Override
    public final void close() {
        if (closed) {
            return;
        }

        if (hasMoreChunks) {
            boolean discarded = false;
            try {
                if (false) {
                    throw (IOException) null;
                }
                // Draining lets the connection stay reusable; if draining fails or throws, the
                // connection is marked unusable instead.
                discarded = IoUtils2.discard(this, 100);
            } catch (IOException e) {
            }
            if (!discarded) {
                ((RealConnection) (codec.pending)).markUnusable();
                complete();
            }
        }

        closed = true;
    }

    @Override
    public final long read(long byteCount, Buffer2 sink) {
        try {
            BufferedSource source = (BufferedSource) codec.futures;
            if (closed) {
                ErrorThrower.throwIllegalState("closed");
                return 0L;
            } else if (!hasMoreChunks) {
                return -1L;
            } else if (bytesRemaining == 0L || bytesRemaining == -1L) {
                if (bytesRemaining != -1L) {
                    source.readLine(); // Discard the terminator CRLF from the previous chunk.

                }

                try {
                    bytesRemaining = source.readHexNumber();
                    java.lang.String extensions = source.readLine().trim();
                    // A valid line is a non-negative hex size, optionally followed by extensions
                    // that start with ';', e.g. "1a;x=y" gives 26 and ";x=y".
                    if (bytesRemaining < 0L || !StringUtils.isEmpty(extensions) && !extensions.startsWith(";")) {
                        throw new ProtocolException("expected chunk size and optional extensions but was \"" + bytesRemaining + extensions + "\"");
                    }
                } catch (NumberFormatException numberFormatException) {
                    throw new ProtocolException(numberFormatException.getMessage());
                }

                // A zero-size chunk ends the body: trailer headers are read and handed to the
                // cookie jar before complete is called.
                if (bytesRemaining == 0L) {
                    hasMoreChunks = false;
                    HeaderValidator headers = codec.readHeaders();
                    HttpHeaderParser.receiveHeaders(((HttpClientConfig) codec.counter).cookieJar, request, headers);
                    complete();
                }

                if (!hasMoreChunks) {
                    return -1L;
                }
            }

            // Asks for at most the requested count, 8192 bytes and what is left of the chunk, e.g.
            // 10000 requested with 3000 left reads up to 3000.
            long bytesRead = super.read(java.lang.Math.min(byteCount, java.lang.Math.min(8192L, bytesRemaining)), sink);
            if (bytesRead == -1L) {
                ((RealConnection) codec.pending).markUnusable();
                ProtocolException e = new ProtocolException("unexpected end of stream");
                complete();
                throw e;
            } else {
                bytesRemaining -= bytesRead;
                return bytesRead;
            }
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    // Rethrows a checked exception without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

}
