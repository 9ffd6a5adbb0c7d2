package libs;

import java.io.EOFException;
import java.net.Socket;

/**
 * Serves one client connection of an AbstractHttpServer: requests are read and answered until the
 * client stops keeping the connection alive or the socket closes.
 */
public final class HttpConnectionHandler implements Runnable {
    public final AbstractHttpServer server;
    public final Socket socket;

    public HttpConnectionHandler(AbstractHttpServer server, Socket socket) {
        this.server = server;
        this.socket = socket;
    }

    @Override
    public final void run() {
        try {
            HttpRequest request = new HttpRequest(server, socket.getInputStream(), socket.getOutputStream(), server.responseFactory, socket.getInetAddress().getHostAddress());
            while (!socket.isClosed() && request.readRequest()) {
            }
        } catch (Throwable e) {
            if (!(e instanceof EOFException)) {
                AppLogger.errorFormat("HTTPd", "EXEC", StringUtils2.throwableToString(e));
            }
        } finally {
            server.removeRequest(this);
            IoUtils.closeQuietly(socket);
        }
    }

    /** Closes the connection, which ends run. */
    public final void stop() {
        IoUtils.closeQuietly(socket);
    }
}
