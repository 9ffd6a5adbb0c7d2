package libs;

import java.net.Socket;

import javax.net.ssl.SSLContext;

/**
 * The FTP server's accept loop: each accepted connection is handed to the server as a ServerHost
 * until the listening socket is closed.
 */
public final class ListenerThread2 extends Thread {
    public final FtpServer server;
    public final SSLContext sslContext;

    public ListenerThread2(FtpServer server, SSLContext sslContext) {
        this.server = server;
        this.sslContext = sslContext;
    }

    @Override
    public void run() {
        while (!server.serverSocket.isClosed()) {
            try {
                Socket socket = server.serverSocket.accept();
                server.acceptConnection(new ServerHost(server, socket, sslContext));
            } catch (Throwable e) {
                // A failed accept ends the loop only when the listening socket was closed.
                if (!server.serverSocket.isClosed()) {
                    AppLogger.errorFormat("FTPd", "ACCEPT", StringUtils2.throwableToString(e));
                }
            }
        }
    }
}
