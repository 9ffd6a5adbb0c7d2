/*
 * UPnP HTTP response whose kind selects setup and start line. Kind 1 only sets the Server header;
 * other kinds set version 1.1, status 200, Cache-Control max-age=1800, Server and an empty EXT
 * header. Kind 0 builds its start line from getPrefix and the status text, while others use the
 * inherited line. Copying from an HttpMessage sets kind 1 and adds no headers.
 */
package libs;

public final class UpnpResponse
        extends HttpMessage {

    public final byte kind;

    public UpnpResponse(byte kind) {
        this.kind = kind;
        switch (this.kind) {
            default:
                this.version = "1.1";
                this.statusCode = 200;
                this.setHeader("Cache-Control", "max-age=" + Integer.toString(1800));
                this.setHeader("Server", ColorMath.getServerString());
                this.setHeader("EXT", "");
                return;
            case 1:
                this.setHeader("Server", ColorMath.getServerString());
                return;
        }
    }

    public UpnpResponse(HttpMessage httpMessage) {
        super(httpMessage);
        this.kind = 1;
    }

    @Override
    public String buildStartLine() {
        switch (this.kind) {
            default:
                return super.buildStartLine();
            case 0:
                return new StringBuilder(this.getPrefix()).append(this.getStatusText()).append("\r\n").toString();
        }
    }

    public void setPreconditionFailed() {
        // Status 412 with zero content length, so no body is sent.
        this.statusCode = 412;
        this.setContentLength(0L);
    }

    public void setSid(String str) {
        // For example, "abc" gives the header SID: uuid:abc.
        this.setHeader("SID", "uuid:".concat(str));
    }

    public void setTimeout(long l) {
        // -1 means no expiry and becomes "infinite"; 300 becomes "Second-300".
        String s = l == -1L ? "infinite" : "Second-" + Long.toString(l);
        this.setHeader("TIMEOUT", s);
    }
}
