/*
 * A named background job that writes an HTTP/2 ping carrying the two payload ints on the given
 * connection; the thread name shows them as 16 hex digits.
 */
package libs;

import java.io.IOException;

public final class PingTask extends NamedRunnable {
    public final Http2Connection connection;
    public final int payload1;
    public final int payload2;

    public PingTask(Http2Connection connection, int i2, int i3) {
        super("OkHttp %s ping %08x%08x", connection.connectionName, Integer.valueOf(i2), Integer.valueOf(i3));
        this.connection = connection;
        this.payload1 = i2;
        this.payload2 = i3;
    }

    @Override
    public final void execute() {
        Http2Connection http2Connection = this.connection;
        int i2 = this.payload1;
        int i3 = this.payload2;
        try {
            http2Connection.writer.ping(i2, i3, true);
        } catch (IOException e) {
            // A write failure closes the whole connection, passing the IOException as cause.
            http2Connection.close(2, 2, e);
        }
    }
}
