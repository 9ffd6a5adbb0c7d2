/*
 * Sends one HTTP/2 WINDOW_UPDATE for a stream through the connection's writer, as a named
 * runnable. If the write fails, the connection is closed with both error codes set to 2 and the
 * exception.
 */
package libs;

import java.io.IOException;

public final class WindowUpdateTask extends NamedRunnable {
    public final Http2Connection connection;
    public final int streamId;
    public final int windowDelta;

    public WindowUpdateTask(Http2Connection connection, Object[] objects, int streamId, int windowDelta) {
        // The format string and its objects go to the base class, which names the task with them.
        super("OkHttp %s stream %d", objects);
        this.connection = connection;
        this.streamId = streamId;
        this.windowDelta = windowDelta;
    }

    @Override
    public final void execute() {
        try {
            connection.writer.windowUpdate(streamId, windowDelta);
        } catch (IOException e) {
            this.connection.closeWithError(2, 2, e);
        }
    }
}
