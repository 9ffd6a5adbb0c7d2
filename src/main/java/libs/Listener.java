package libs;

public abstract class Listener {

    public static final DefaultListener DEFAULT;

    static {
        DEFAULT = new DefaultListener();
    }

    public void handleFrame(Http2Connection http2Connection) {
    }

    /**
     * By default a failed stream is closed with code 5.
     */
    public void handleError(Http2Stream http2Stream) {
        http2Stream.close(5, null);
    }
}
