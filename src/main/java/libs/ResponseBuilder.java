package libs;

/** Collects the parts of a Response as the status line, headers and body are read. */
public final class ResponseBuilder {
    public Request request;
    public HttpProtocol protocol;
    public int code = -1;
    public String message;
    public HeaderValidator headers;
    public ResponseBody body;

    public Response build() {
        if (request == null) {
            throw new IllegalStateException("request == null");
        }
        if (protocol == null) {
            throw new IllegalStateException("protocol == null");
        }
        if (code < 0) {
            throw new IllegalStateException("code < 0: " + code);
        }
        if (message == null) {
            throw new IllegalStateException("message == null");
        }
        return new Response(this);
    }
}
