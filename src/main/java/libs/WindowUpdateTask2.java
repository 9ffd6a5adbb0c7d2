/*
 * Task that sends an HTTP/2 window update of the given increment for one stream through the
 * connection's writer. A write failure closes the connection.
 */
package libs;

import java.io.IOException;

public final class WindowUpdateTask2 extends NamedRunnable {
    public final Http2Connection connection;
    public final long increment;
    public final int streamId;

    @Override
    public final void execute() {
        try {
            this.connection.writer.windowUpdate(this.streamId, this.increment);
        } catch (IOException e) {
            // The IOException is handed to close instead of propagating, so it shuts the whole
            // connection, not only this stream.
            this.connection.close(2, 2, e);
        }

    }

    public WindowUpdateTask2(Http2Connection connection, Object[] args, int streamId, long increment) {
        // The task's name is the format filled from args, which supply the %s and %d values.
        super("OkHttp Window Update %s stream %d", args);
        this.connection = connection;
        this.streamId = streamId;
        this.increment = increment;
    }
}
