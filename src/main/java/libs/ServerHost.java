/*
 * Runs one FTP control connection on its own thread. The constructor tunes an incoming TLS socket.
 * run then performs the TLS handshake, builds an FtpSession over a Wrapper3 of this object plus a
 * new FtpDataChannel taken from the server's settings, and feeds it commands until the session
 * ends. Afterwards it unregisters from the FtpServer and closes the streams and sockets.
 */
package libs;

import java.io.BufferedWriter;
import java.net.InetAddress;
import java.net.Socket;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;

public final class ServerHost implements Runnable {

    public final Socket plainSocket;
    public final SSLContext sslContext;
    public final FtpServer server;
    public Socket socket;
    public boolean closing;
    public PushbackLineReader reader;
    public BufferedWriter writer;

    public ServerHost(FtpServer server, Socket socket, SSLContext sslContext) {
        this.server = server;
        this.sslContext = sslContext;
        this.plainSocket = socket;
        this.socket = socket;

        // Only SSL sockets are configured, with their peer address and their current timeout,
        // keep-alive and no-delay settings. Any failure here is ignored, so the connection is
        // still served.
        if (socket instanceof SSLSocket) {
            try {
                InetAddress address = socket.getInetAddress();

                SocketFactory2.configure(
                        (SSLSocket) socket,
                        address.getHostAddress(),
                        socket.getSoTimeout(),
                        socket.getKeepAlive(),
                        socket.getTcpNoDelay(),
                        false
                );
            } catch (Throwable e) {
            }
        }
    }

    @Override
    public final void run() {
        // The loop tests the socket given to the constructor for closure, even though the socket
        // field may refer to another object.
        final Socket server = plainSocket;
        final FtpServer ftpServer = this.server;
        ControlChannel limiter = ftpServer.clientWatcher;
        try {
            InetAddress inetAddr = socket.getInetAddress();
            java.lang.String ip = inetAddr.getHostAddress();
            AppLogger.debugFormat("FTPd", "Client IP >", ip);

            ftpServer.performTlsHandshake(socket);

            FtpSession ftpSession = new FtpSession(
                    ftpServer.keyStorePath,
                    ip,
                    new Wrapper3(this),
                    new FtpDataChannel(
                            ftpServer.bindAddress,
                            ftpServer.serverName,
                            ftpServer.port,
                            sslContext,
                            ftpServer.requireTls
                    ),
                    limiter);

            boolean continueSession = true;

            // Ends when the socket closes, when processNextCommand returns false, or when closing
            // is set after a command completes.
            while (!server.isClosed() && continueSession) {
                continueSession = ftpSession.processNextCommand();
                if (closing) {
                    break;
                }
                // When the server's rate limiter is exceeded and a handler is set,
                // handler.isActive() is called and the session ends. Without a handler,
                // limiter.onLimitReached() is called and the loop goes on.
                if (ftpServer.rateLimiter.isExceeded()) {
                    if (ftpServer.handler != null) {
                        ftpServer.handler.isActive();
                        break;
                    }
                    limiter.onLimitReached();
                }
            }
        } catch (Throwable e) {
            AppLogger.errorFormat("FTPd", "EXEC", StringUtils2.throwableToString(e));
        } finally {
            // The connection is removed from the server before any stream or socket is closed, and
            // this runs whether the session ended normally or by an exception.
            ftpServer.removeConnection(this);
            IoUtils.closeQuietly(writer);
            IoUtils.closeQuietly(reader);
            // socket and plainSocket can be different objects, so both are closed to keep a
            // replaced socket from staying open.
            IoUtils.closeQuietly(socket);
            IoUtils.closeQuietly(server);
        }
    }
}
