package libs;

import java.io.Closeable;

/** An HTTP response: the request it answers, status, header lines and the body, when it has one. */
public final class Response implements Closeable {
    public final Request request;
    public final HttpProtocol protocol;
    public final int code;
    public final String message;
    public final HeaderValidator headers;
    public final ResponseBody body;

    public Response(ResponseBuilder builder) {
        this.request = builder.request;
        this.protocol = builder.protocol;
        this.code = builder.code;
        this.message = builder.message;
        this.headers = builder.headers;
        this.body = builder.body;
    }

    /** The last value of the header, or null. */
    public String header(String name) {
        return headers.get(name);
    }

    /** A builder holding everything but the body. */
    public ResponseBuilder newBuilder() {
        ResponseBuilder builder = new ResponseBuilder();
        builder.request = request;
        builder.protocol = protocol;
        builder.code = code;
        builder.message = message;
        builder.headers = headers;
        return builder;
    }

    @Override
    public void close() {
        if (body != null) {
            body.close();
        }
    }

    @Override
    public String toString() {
        return "Response{protocol=" + protocol + ", code=" + code + ", message=" + message + ", url=" + request.url + '}';
    }
}
