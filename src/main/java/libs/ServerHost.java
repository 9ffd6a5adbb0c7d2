package libs;

import java.io.BufferedWriter;
import java.net.InetAddress;
import java.net.Socket;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;

/**
 * One thread per control connection. run() serves FTP commands until the peer, the session or a
 * stop request ends it, then always unregisters and closes everything.
 */
public final class ServerHost implements Runnable {

    public final Socket socket;
    public final SSLContext sslContext;
    public final FtpServer serverConfig;
    public Socket currentSocket;
    public boolean stopped;
    public PushbackLineReader session;
    public BufferedWriter writer;

    public ServerHost(FtpServer server, Socket socket, SSLContext sslContext) {
        this.serverConfig = server;
        this.sslContext = sslContext;
        this.socket = socket;
        currentSocket = socket;

        // Socket tuning is best effort: any failure is swallowed, so construction never throws.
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
        final Socket server = socket;
        final FtpServer ftpServer = this.serverConfig;
        ControlChannel limiter = ftpServer.clientWatcher;
        try {
            InetAddress inetAddr = currentSocket.getInetAddress();
            java.lang.String ip = inetAddr.getHostAddress();
            AppLogger.debugFormat("FTPd", "Client IP >", ip);

            // The TLS handshake runs before the session object exists, so no command is read
            // before it.
            ftpServer.performTlsHandshake(currentSocket);

            FtpSession ftpSession = new FtpSession(
                    ftpServer.keyStorePath,
                    ip,
                    new ConnectionHandle(this),
                    new FtpDataChannel(
                            ftpServer.bindAddress,
                            ftpServer.serverName,
                            ftpServer.port,
                            sslContext,
                            ftpServer.requireTls
                    ),
                    limiter);

            boolean continueSession = true;

            // Ends when the socket closes, when processNextCommand returns false, or when stopped
            // is set after a command completes.
            while (!server.isClosed() && continueSession) {
                continueSession = ftpSession.processNextCommand();
                if (stopped) {
                    break;
                }
                // With a handler, an exceeded limit ends the session. Without one, the limiter is
                // only notified and the loop continues.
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
            ftpServer.removeConnection(this);
            IoUtils.closeQuietly(writer);
            IoUtils.closeQuietly(session);
            // currentSocket and socket can be different objects, so both are closed to keep a
            // replaced socket from staying open.
            IoUtils.closeSocket(currentSocket);
            IoUtils.closeSocket(server);
        }
    }
}
