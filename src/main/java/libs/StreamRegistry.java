package libs;

import java.io.IOException;
import java.net.ServerSocket;
import java.util.HashMap;

/**
 * The local HLS proxy: an HTTP server on 127.0.0.1 that serves each registered segment list as
 * one continuous stream under "/<id>" (AbstractHttpServer.serveStream).
 */
public final class StreamRegistry extends AbstractHttpServer {
    public static final Object lock = new Object();
    public static StreamRegistry instance;
    /** ThreadDump segment lists by id; a stream removes itself when it is closed. */
    public static final HashMap streams = new HashMap();
    public final String baseUrl;

    public StreamRegistry() {
        super("127.0.0.1", "http://127.0.0.1", freePort(), false, null, "basic");
        baseUrl = "http://127.0.0.1:" + port;
    }

    /** A port that is free now, so that baseUrl is known before the server starts. */
    private static int freePort() {
        try (ServerSocket socket = new ServerSocket(0)) {
            return socket.getLocalPort();
        } catch (IOException e) {
            return 0;
        }
    }
}
