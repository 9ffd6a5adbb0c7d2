package libs;

/** A request body that sends the first byteCount bytes of an array. */
public final class PlainRequestBody extends MapHelper {
    public final HttpClient2 mediaType;
    public final int byteCount;
    public final byte[] content;

    public PlainRequestBody(HttpClient2 mediaType, int byteCount, byte[] content) {
        this.mediaType = mediaType;
        this.byteCount = byteCount;
        this.content = content;
    }

    @Override
    public HttpClient2 getMediaType() {
        return mediaType;
    }

    @Override
    public long contentLength() {
        return byteCount;
    }

    @Override
    public void writeTo(RealBufferedSink sink) {
        sink.writeBytes(byteCount, content);
    }
}
