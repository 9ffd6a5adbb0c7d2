/*
 * Serves one accepted HTTP connection. The constructor takes the socket's streams, and run()
 * builds an HttpRequest session that reads requests repeatedly. The loop ends when the socket
 * closes, a request ends keep-alive, or the server's limiter finds an active stream handler. On
 * every exit path, including a failure while logging, the task removes itself from the server and
 * calls startThread.
 */
package libs;

import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;

public final class RequestTask implements Runnable {
    public final AbstractHttpServer aServer;
    public final Socket socket;
    public final InputStream in;
    public final OutputStream out;

    public RequestTask(AbstractHttpServer server, Socket socket) throws IOException {
        this.aServer = server;
        this.socket = socket;
        this.in = socket.getInputStream();
        this.out = socket.getOutputStream();
    }

    public final void startThread() {
        // Runs an ErrorPoster built from this task with tag 15 on a fresh WorkerThread.
        new WorkerThread(new ErrorPoster(this, (byte) 15)).start();
    }

    @Override
    public final void run() {
        Socket socket = this.socket;
        AbstractHttpServer server = this.aServer;
        try {
            java.lang.String hostAddress = socket.getInetAddress().getHostAddress();
            Logger.debug("HTTPd", "Client IP >", hostAddress);
            HttpRequest session = new HttpRequest(server, this.in, this.out, server.responseFactory, hostAddress);
            boolean keepAlive = true;
            while (!socket.isClosed() && keepAlive) {
                // readRequest's result decides whether another request is read on the same
                // connection.
                keepAlive = session.readRequest();
                // The per-request maps are cleared so the next request on the same session starts
                // without the previous headers, query parameters or open files.
                session.headers.clear();
                session.queryParams.clear();
                session.openFiles.clear();
                // When limiting is enabled, an active stream handler stops serving this
                // connection. Otherwise the response factory's test() runs before the next
                // request.
                if (server.connectionLimiter.isEnabled()) {
                    TaskControl handler = server.streamHandler;
                    if (handler != null && handler.isActive()) {
                        break;
                    }
                    server.responseFactory.test();
                }
            }
        } catch (Throwable th) {
            try {
                // EOFException, the usual result of the client closing the connection, ends the
                // loop silently; any other throwable is logged.
                if (!(th instanceof EOFException)) {
                    Logger.error("HTTPd", "EXEC", StringUtils2.throwableToString(th));
                }
            } catch (Throwable th2) {
                // If logging itself fails, cleanup still happens before the error propagates.
                server.removeRequest(this);
                startThread();
                throw th2;
            }
        }
        server.removeRequest(this);
        startThread();
    }
}
