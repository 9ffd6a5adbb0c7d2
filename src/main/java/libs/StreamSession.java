package libs;

import java.io.OutputStream;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * One download that the HTTP server streams as a zip built on the fly (BackgroundTask3 kind 1):
 * the response stream, the server thread that serves the request, and whether writing failed.
 */
public final class StreamSession {
    public final OutputStream output;
    public final Thread serverThread;
    public final AtomicBoolean failed = new AtomicBoolean(false);

    public StreamSession(OutputStream output, Thread serverThread) {
        this.output = output;
        this.serverThread = serverThread;
    }
}
