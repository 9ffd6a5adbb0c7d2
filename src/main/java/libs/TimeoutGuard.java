/*
 * Timeout watchdog whose mode byte decides what target holds and what a timeout does to it. Mode 0
 * treats target as a StreamHandle, mode 1 as a Socket, and any other mode as a TimeoutCancelable.
 * Modes 0 and 1 also replace the base timeout exception with a SocketTimeoutException.
 * throwIfTimedOut lets callers check the watchdog and throw that IOException without declaring it.
 */
package libs;

import java.io.IOException;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.util.logging.Level;

public final class TimeoutGuard extends TimeoutWatchdog {
    public final byte mode;
    public final Object target;

    public TimeoutGuard(Object target, byte mode) {
        super();
        this.mode = mode;
        this.target = target;
    }

    @Override
    public IOException createTimeoutException(IOException iOException) {
        switch (this.mode) {
            case 0:
                // Modes 0 and 1 build the same "timeout" exception and keep the triggering
                // IOException, if any, as its cause.
                SocketTimeoutException socketTimeoutException = new SocketTimeoutException("timeout");
                if (iOException != null) {
                    socketTimeoutException.initCause(iOException);
                }
                return socketTimeoutException;
            case 1:
                SocketTimeoutException socketTimeoutException2 = new SocketTimeoutException("timeout");
                if (iOException != null) {
                    socketTimeoutException2.initCause(iOException);
                }
                return socketTimeoutException2;
            default:
                return super.createTimeoutException(iOException);
        }
    }

    @Override
    public final void onTimeout() {
        Object obj = this.target;
        switch (this.mode) {
            case 0:
                StreamHandle stream = (StreamHandle) obj;
                // The stream is closed with error code 6 before its session is told about the
                // timeout.
                stream.closeWithError(6);
                stream.session.notifyTimeout();
                return;
            case 1:
                Socket socket = (Socket) obj;
                try {
                    socket.close();
                    return;
                } catch (AssertionError e) {
                    // Only an AssertionError that has a cause and mentions "getsockname failed" is
                    // logged as a failed close; any other AssertionError propagates out of
                    // onTimeout.
                    if (e.getCause() != null && e.getMessage() != null && e.getMessage().contains("getsockname failed")) {
                        SocketLogging.logger.log(Level.WARNING, "Failed to close timed out socket " + socket, e);
                        return;
                    }
                    throw e;
                } catch (Exception e2) {
                    SocketLogging.logger.log(Level.WARNING, "Failed to close timed out socket " + socket, e2);
                    return;
                }
            default:
                ((TimeoutCancelable) obj).cancel3();
                return;
        }
    }

    /**
     * The try covers both hasTimedOut and the built exception, and each throwable is rethrown
     * unchanged through sneakyThrow, so a checked IOException leaves this method without a throws
     * clause.
     */
    public void throwIfTimedOut() {
        try {
            if (hasTimedOut()) {
                throw createTimeoutException(null);
            }
        } catch (Throwable t) {
            throw sneakyThrow(t);
        }
    }

    // Rethrows a checked exception without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is erased at runtime, so the original throwable propagates as it is. The
        // RuntimeException return type only lets callers write "throw sneakyThrow(t)".
        throw (T) thrown;
    }
}
