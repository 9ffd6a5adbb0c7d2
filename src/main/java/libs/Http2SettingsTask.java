/*
 * Runs one of two HTTP/2 reader callbacks as a named runnable: handing a newly opened stream to
 * the connection listener, or applying settings received from the peer. The constructor used fixes
 * task and the type held in payload, which execute casts back. Applying settings merges them into
 * the peer settings, passes them to the writer, shifts each open stream's send window by the
 * change in window size, and then queues an acknowledgement.
 */
package libs;

import java.io.IOException;

public final class Http2SettingsTask extends NamedRunnable {
    public final Object payload;
    public final Http2Reader reader;
    /**
     * 0 for a new stream and 1 for received settings; only the constructors set it.
     */
    public final byte task;

    public Http2SettingsTask(Http2Reader http2Reader, Object[] objArr, Http2Stream http2Stream) {
        super("OkHttp %s stream %d", objArr);
        this.task = 0;
        this.reader = http2Reader;
        this.payload = http2Stream;
    }

    public Http2SettingsTask(Http2Reader http2Reader, Object[] objArr, ResultState resultState) {
        super("OkHttp %s ACK Settings", objArr);
        this.task = 1;
        this.reader = http2Reader;
        this.payload = resultState;
    }

    @Override // libs.NamedRunnable
    public final void execute() {
        switch (task) {
            case 0:
                Http2Reader http2Reader = this.reader;
                Http2Connection http2Connection = http2Reader.connection;
                Http2Stream http2Stream = (Http2Stream) this.payload;
                try {
                    http2Connection.listener.onStream(http2Stream);
                    return;
                } catch (IOException e) {
                    Logger3.instance.log(4, "Http2Connection.Listener failure for " + http2Reader.connection.name, e);
                    try {
                        http2Stream.closeWithError(2, e);
                        return;
                    } catch (IOException e2) {
                        return;
                    }
                }
            default:
                Http2Reader http2Reader2 = this.reader;
                ResultState resultState = (ResultState) this.payload;
                long j;
                Http2Stream[] http2StreamArr;
                // The writer lock is taken before the connection lock and is held through
                // applySettings, so the writer receives the settings just merged.
                synchronized (http2Reader2.connection.writer) {
                    synchronized (http2Reader2.connection) {
                        int windowSize = http2Reader2.connection.peerSettings.getWindowSize();
                        ResultState resultState2 = http2Reader2.connection.peerSettings;
                        for (int i = 0; i < 10; i++) {
                            // Only settings whose bit is set in the received mask are copied, and
                            // only ids 0 to 9 are checked; all others keep their old values.
                            if (((1 << i) & resultState.mask) != 0) {
                                resultState2.set(i, ((int[]) resultState.values)[i]);
                            }
                        }
                        int windowSize2 = http2Reader2.connection.peerSettings.getWindowSize();
                        // A window of -1 means the size is not set; in that case, or when the size
                        // is unchanged, no stream is adjusted.
                        if (windowSize2 == -1 || windowSize2 == windowSize) {
                            j = 0;
                            http2StreamArr = null;
                        } else {
                            // The delta can be negative: a window going from 65535 to 131070 adds
                            // 65535 to each stream, and going back subtracts it again.
                            long j2 = (long) (windowSize2 - windowSize);
                            // The streams are copied into an array under the lock so their windows
                            // can be updated after the lock is released.
                            http2StreamArr = !http2Reader2.connection.streams.isEmpty() ? (Http2Stream[]) http2Reader2.connection.streams.values().toArray(new Http2Stream[http2Reader2.connection.streams.size()]) : null;
                            j = j2;
                        }
                    }
                    try {
                        http2Reader2.connection.writer.applySettings(http2Reader2.connection.peerSettings);
                    } catch (IOException e22) {
                        // A write failure closes the whole connection, passing code 2 twice.
                        http2Reader2.connection.closeConnection(2, 2, e22);
                    }
                }
                if (http2StreamArr != null) {
                    for (Http2Stream http2Stream2 : http2StreamArr) {
                        synchronized (http2Stream2) {
                            http2Stream2.window += j;
                            // Only a growing window wakes threads waiting on the stream; a shrink
                            // just lowers the count, which can then fall below zero.
                            if (j > 0) {
                                http2Stream2.notifyAll();
                            }
                        }
                    }
                }
                // The acknowledgement is queued on the settings executor after the windows are
                // updated, even when applySettings failed.
                Http2Connection.settingsExecutor.execute(new SettingsAckRunnable(http2Reader2, new Object[]{http2Reader2.connection.name}));
                return;
        }
    }
}
