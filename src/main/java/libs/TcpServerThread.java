package libs;

import java.io.File;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketTimeoutException;

import javax.net.ssl.SSLContext;

/**
 * The TCP server's listener: accepts clients on port (over TLS when ssl) and serves each on its
 * own thread through TcpServer.serve. Setting running to FALSE ends it within a second. When the
 * port cannot be opened, the server's listener hears that it stopped.
 */
public final class TcpServerThread extends InterruptibleThread {
    public volatile Boolean running = Boolean.TRUE;
    public final TcpServer server;
    public final int port;
    public final String password;
    public final boolean ssl;

    public TcpServerThread(TcpServer server, int port, String password, boolean ssl) {
        this.server = server;
        this.port = port;
        this.password = password;
        this.ssl = ssl;
        setName("TCP_LISTENER");
        setDaemon(true);
    }

    @Override
    public void run() {
        ServerSocket serverSocket = null;
        try {
            serverSocket = SocketFactory2.createServerSocket(null, ssl ? sslContext() : null, port, false);
            serverSocket.setSoTimeout(1000);
            while (Boolean.TRUE.equals(running)) {
                try {
                    final Socket client = serverSocket.accept();
                    InterruptibleThread session = new InterruptibleThread(() -> server.serve(client, password), "TCP_CLIENT");
                    session.setDaemon(true);
                    session.start();
                } catch (SocketTimeoutException e) {
                    // Wakes up every second to look at running.
                }
            }
        } catch (Throwable th) {
            AppLogger.errorTagged("TCPS", StringUtils2.stackTrace(th));
            if (Boolean.TRUE.equals(running) && server.listener != null) {
                server.listener.onStateChanged(false, 4, "", "");
            }
        } finally {
            IoUtils.closeQuietly(serverSocket);
        }
    }

    /** TLS with the server's own self-signed key, made once and kept in the app's files. */
    private static SSLContext sslContext() throws Exception {
        File keyStore = new File(AppUtils4.appContext.getFilesDir(), "tcp-server.p12");
        char[] secret = "tcp-server".toCharArray();
        ImageCrypto.ensureKeyStoreFile(keyStore, secret, secret);
        return ArtExportTask.serverSslContext(new String[] {keyStore.getPath(), "tcp-server", "tcp-server"});
    }
}
