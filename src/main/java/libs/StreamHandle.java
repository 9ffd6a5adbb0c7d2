package libs;

/**
 * An HTTP/2 stream as its timeout watchdog (TimeoutGuard mode 0) sees it: closing it with an
 * error code keeps the first code and wakes the threads that wait on the stream, and its session
 * is told of the timeout.
 */
public class StreamHandle {
    /** The connection a stream belongs to. */
    public interface Session {
        void notifyTimeout();
    }

    public final Session session;
    /** The error code the stream was closed with; -1 while it is open. */
    public int errorCode = -1;

    public StreamHandle(Session session) {
        this.session = session;
    }

    public synchronized void closeWithError(int code) {
        if (errorCode == -1) {
            errorCode = code;
            notifyAll();
        }
    }
}
