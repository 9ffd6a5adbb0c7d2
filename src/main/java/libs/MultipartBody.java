package libs;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.UUID;

/**
 * A multipart request body (RFC 2046): every part's own headers, its Content-Type and, when
 * known, Content-Length, then its body, each part opened by "--boundary" and the whole closed by
 * "--boundary--". The Drive batch and upload requests build their bodies with it.
 */
public final class MultipartBody extends MapHelper {
    public final String boundary;
    public HttpClient2 subtype = HeaderUtils.MIXED;
    public final ArrayList<BodyPart> parts = new ArrayList<>();

    public MultipartBody() {
        this(UUID.randomUUID().toString());
    }

    public MultipartBody(String boundary) {
        this.boundary = boundary;
    }

    /** type must be a multipart type, such as HeaderUtils.MIXED or HeaderUtils.RELATED. */
    public void setSubtype(HttpClient2 type) {
        if (!"multipart".equals(type.type)) {
            throw new IllegalArgumentException("multipart != " + type);
        }
        subtype = type;
    }

    public void addPart(BodyPart part) {
        parts.add(part);
    }

    public MapHelper build() {
        if (parts.isEmpty()) {
            throw new IllegalStateException("Multipart body must have at least one part.");
        }
        return this;
    }

    @Override
    public HttpClient2 getMediaType() {
        return HttpClient2.parse(subtype + "; boundary=" + boundary);
    }

    /** -1 when a part's body length is unknown. */
    @Override
    public long contentLength() throws IOException {
        long total = 0;
        for (BodyPart part : parts) {
            long length = part.body.contentLength();
            if (length < 0) {
                return -1L;
            }
            total += head(part, length).length + length + 2;
        }
        return total + boundary.length() + 6;
    }

    @Override
    public void writeTo(RealBufferedSink sink) throws IOException {
        for (BodyPart part : parts) {
            sink.write(head(part, part.body.contentLength()));
            part.body.writeTo(sink);
            sink.write("\r\n".getBytes(StandardCharsets.UTF_8));
        }
        sink.write(("--" + boundary + "--\r\n").getBytes(StandardCharsets.UTF_8));
    }

    private byte[] head(BodyPart part, long length) {
        StringBuilder out = new StringBuilder("--").append(boundary).append("\r\n");
        if (part.headers != null) {
            for (int i = 0; i < part.headers.size(); i++) {
                out.append(part.headers.name(i)).append(": ").append(part.headers.value(i)).append("\r\n");
            }
        }
        HttpClient2 type = part.body.getMediaType();
        if (type != null) {
            out.append("Content-Type: ").append(type).append("\r\n");
        }
        if (length >= 0) {
            out.append("Content-Length: ").append(length).append("\r\n");
        }
        return out.append("\r\n").toString().getBytes(StandardCharsets.UTF_8);
    }
}
