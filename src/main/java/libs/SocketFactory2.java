package libs;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLServerSocket;
import javax.net.ssl.SSLSession;
import javax.net.ssl.SSLSocket;

/**
 * Creates and tunes the sockets of the app's servers: the TLS versions and cipher suites they
 * offer, and the listening sockets themselves.
 */
public final class SocketFactory2 {
    /** The TLS versions offered, newest first. */
    public static final List defaults = Arrays.asList("TLSv1.3", "TLSv1.2");

    /** The supported versions among defaults; only TLSv1.3 when tls13Only is set. */
    public static String[] enabledProtocols(String[] supported, boolean tls13Only) {
        ArrayList<String> result = new ArrayList<>();
        for (String protocol : supported) {
            if (tls13Only ? "TLSv1.3".equals(protocol) : defaults.contains(protocol)) {
                result.add(protocol);
            }
        }
        return result.toArray(new String[0]);
    }

    /** The supported suites without null, anonymous, export, RC4, DES or MD5 ones. */
    public static String[] enabledCipherSuites(String[] supported) {
        ArrayList<String> result = new ArrayList<>();
        for (String suite : supported) {
            String s = suite.toUpperCase(Locale.ROOT);
            if (!s.contains("_NULL_") && !s.contains("_ANON_") && !s.contains("_EXPORT") && !s.contains("_RC4_")
                    && !s.contains("_DES_") && !s.contains("DES40") && !s.endsWith("_MD5") && !s.contains("SCSV")) {
                result.add(suite);
            }
        }
        return result.toArray(new String[0]);
    }

    public static void configureServerSocket(SSLServerSocket socket, boolean tls13Only) {
        socket.setEnabledProtocols(enabledProtocols(socket.getSupportedProtocols(), tls13Only));
        socket.setEnabledCipherSuites(enabledCipherSuites(socket.getSupportedCipherSuites()));
    }

    /**
     * Listens on port, on bindAddress or on every address when it is null. A null sslContext gives
     * a plain socket.
     */
    public static ServerSocket createServerSocket(String bindAddress, SSLContext sslContext, int port, boolean tls13Only) throws IOException {
        ServerSocket socket;
        if (sslContext == null) {
            socket = new ServerSocket();
        } else {
            socket = sslContext.getServerSocketFactory().createServerSocket();
            configureServerSocket((SSLServerSocket) socket, tls13Only);
            ((SSLServerSocket) socket).setUseClientMode(false);
        }
        try {
            socket.setReuseAddress(true);
            socket.bind(bindAddress == null ? new InetSocketAddress(port) : new InetSocketAddress(bindAddress, port), 50);
        } catch (IOException e) {
            IoUtils.closeQuietly(socket);
            throw e;
        }
        return socket;
    }

    /**
     * Prepares the server side of an FTP data connection; the control connection's session is
     * passed along but not needed here.
     */
    public static void prepareSocket(SSLSocket socket, String host, boolean tls13Only, SSLSession controlSession) {
        socket.setEnabledProtocols(enabledProtocols(socket.getSupportedProtocols(), tls13Only));
        socket.setEnabledCipherSuites(enabledCipherSuites(socket.getSupportedCipherSuites()));
        socket.setUseClientMode(false);
    }

    /** Tunes a TLS socket wrapped around an open connection, as client or as server. */
    public static void configure(SSLSocket socket, String host, int soTimeout, boolean keepAlive, boolean tcpNoDelay, boolean clientMode) throws IOException {
        socket.setEnabledProtocols(enabledProtocols(socket.getSupportedProtocols(), false));
        socket.setEnabledCipherSuites(enabledCipherSuites(socket.getSupportedCipherSuites()));
        socket.setSoTimeout(soTimeout);
        socket.setKeepAlive(keepAlive);
        socket.setTcpNoDelay(tcpNoDelay);
        socket.setUseClientMode(clientMode);
    }
}
