package libs;

import java.io.Closeable;
import java.io.IOException;

/** The body of an HTTP response, read once from its source; contentLength is -1 when unknown. */
public final class ResponseBody implements Closeable {
    public final HttpClient2 mediaType;
    public final long contentLength;
    public final BufferedSource source;

    public ResponseBody(HttpClient2 mediaType, long contentLength, BufferedSource source) {
        this.mediaType = mediaType;
        this.contentLength = contentLength;
        this.source = source;
    }

    public BufferedSource source() {
        return source;
    }

    public long contentLength() {
        return contentLength;
    }

    @Override
    public void close() {
        try {
            source.close();
        } catch (IOException ignored) {
        }
    }
}
