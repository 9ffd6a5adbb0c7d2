/*
 * Default callbacks: frames are ignored, and a stream error closes that stream with code 5.
 */
package libs;

public abstract class Listener {

    public static final DefaultListener DEFAULT;

    static {
        DEFAULT = new DefaultListener();
    }

    public void handleFrame(StreamHandle.Session http2Connection) {
    }

    public void handleError(StreamHandle http2Stream) {
        http2Stream.closeWithError(5);
    }
}
