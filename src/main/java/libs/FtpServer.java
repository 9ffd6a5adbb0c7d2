/*
 * Holds an FTP server's settings and its live client connections. start opens the listening socket
 * and launches a daemon listener thread. Accepted connections come back through acceptConnection,
 * which applies connection limits and runs each connection on its own daemon thread;
 * removeConnection frees its slot. performTlsHandshake completes TLS on secure sockets and insists
 * on TLSv1.3 when requireTls is set.
 */
package libs;

import java.io.BufferedWriter;
import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;

public final class FtpServer {
    public final String bindAddress;
    public final String serverName;
    public final int port;
    public TaskControl handler;
    public final List passivePorts;
    public ActivityState rateLimiter;
    public final String keyStorePath;
    public final int backlog;
    public final boolean requireTls;
    public final HashSet activeHosts;
    public final ControlChannel clientWatcher;
    public final ArrayList activeRequests;
    public ListenerThread2 listenerThread;
    public ServerSocket serverSocket;
    public long requestCounter;
    /** The FTP accounts (FileEntry3: name, password, forceDir, working dir, read-only, show-hidden). */
    public final List shares = ServerWidgetHelper.ftpState.allowedIps;

    public FtpServer(String addr, String name, int port, String keyStore, int backLog, boolean needSecure, ArrayList ports) {
        this.clientWatcher = new ControlChannel(this);
        this.activeRequests = new ArrayList<>();
        this.activeHosts = new HashSet<>();
        this.bindAddress = addr;
        this.serverName = name;
        this.port = port;
        this.keyStorePath = keyStore;
        this.backlog = backLog;
        this.requireTls = needSecure;
        this.passivePorts = ports;
    }

    public void performTlsHandshake(Socket socket) throws IOException {
        // Plain sockets skip the handshake and pass with no protocol check.
        if (!(socket instanceof SSLSocket)) return;

        try {
            SSLSocket sslSocket = (SSLSocket) socket;
            List defaults = SocketFactory2.defaults;
            sslSocket.startHandshake();

            // When requireTls is set, a session that negotiated any protocol other than TLSv1.3
            // fails through the same IOException path as a failed handshake.
            if (requireTls && !"TLSv1.3".equals(sslSocket.getSession().getProtocol())) {
                throw new IOException("TLSv1.3 required");
            }

            ((SSLSocket) socket).getSession().putValue("REUSE_CHECK", Boolean.TRUE);
        } catch (IOException iOException) {
            // The 421 reply is written only when TLS is required, over the same socket, so the
            // client gets a reason before the exception is rethrown.
            if (requireTls) {
                OutputStream outputStream = socket.getOutputStream();
                BufferedWriter bufferedWriter = new BufferedWriter(new OutputStreamWriter(outputStream, Charsets2.DEFAULT));
                HashMap hashMap = FtpCommand2.linkCache;
                bufferedWriter.write("421 TLSv1.3 required.\r\n");
                bufferedWriter.flush();
            }
            throw iOException;
        }
    }

    public void acceptConnection(ServerHost connection) {
        // Both limits are checked and the connection is added under one lock on activeRequests, so
        // two concurrent accepts cannot both claim the last free slot.
        synchronized (activeRequests) {
            if (activeRequests.size() >= 200) {
                AppLogger.warnTagged("FTPd", "Max total connections reached. Rejecting request.");
                IoUtils.closeQuietly(connection.socket);
                return;
            }
            String ip = connection.socket.getInetAddress().getHostAddress();
            // The per-IP count compares host address strings with every tracked connection. With
            // 50 connections from one address already listed, the 51st from it is closed. When the
            // address is null, only the total cap of 200 applies.
            int count = 0;
            if (ip != null) {
                for (Object c : activeRequests) {
                    if (ip.equals(((ServerHost) c).socket.getInetAddress().getHostAddress())) {
                        count++;
                    }
                }
            }
            if (count >= 50) {
                AppLogger.warnTagged("FTPd", "Max connections per IP (" + ip + ") reached. Rejecting.");
                IoUtils.closeQuietly(connection.socket);
                return;
            }
            activeRequests.add(connection);
        }
        InterruptibleThread thread = new InterruptibleThread(connection);
        thread.setName("Request#" + (++requestCounter));
        thread.setDaemon(true);
        thread.start();
    }

    /** Records a control socket upgraded to TLS (AUTH TLS) among the server's active hosts. */
    public void registerSocket(Socket socket) {
        synchronized (activeHosts) {
            activeHosts.add(socket);
        }
    }

    public void removeConnection(ServerHost connection) {
        synchronized (activeRequests) {
            // Removing a connection lowers both the total count and its address's count, which
            // lets new connections through again.
            activeRequests.remove(connection);
        }
    }

    public void start(boolean useBind, boolean plainText, SSLContext sslContext, TaskControl handler, int rateLimit) throws IOException {
        // The bind address is passed only when useBind is set, and the SSL context only when
        // plainText is false; otherwise null goes in its place.
        serverSocket = SocketFactory2.createServerSocket(useBind ? bindAddress : null, plainText ? null : sslContext, port, requireTls);
        this.handler = handler;
        rateLimiter = new ActivityState(rateLimit);
        listenerThread = new ListenerThread2(this, sslContext);
        listenerThread.setName("FTP_LISTENER");
        listenerThread.setDaemon(true);
        listenerThread.start();
    }
}
