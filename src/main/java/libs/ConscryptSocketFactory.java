/*
 * An SSLSocketFactory that builds a TLS context and then tunes every socket it hands out. The
 * constructor loads an optional client key store from an AuthMethod and pairs it with the given
 * trust manager. Every createSocket overload creates the socket through the context's factory,
 * then passes it to configureSocket. configureSocket narrows protocols and cipher suites and, on
 * Conscrypt sockets, sets the SNI hostname and turns on session tickets.
 */
package libs;

import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.Socket;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.UnrecoverableKeyException;
import java.security.cert.CertificateException;

import javax.net.ssl.KeyManager;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

import org.conscrypt.Conscrypt;

public final class ConscryptSocketFactory extends SSLSocketFactory {

    /**
     * Factory from the initialised SSLContext; it makes every socket, and the cipher-suite queries
     * are answered from it.
     */
    public final SSLSocketFactory delegate;
    /**
     * Passed to SocketFactory2.enabledProtocols on every socket to pick the enabled protocol list.
     */
    public final boolean tlsEnabled;

    public ConscryptSocketFactory(X509TrustManager trustManager, final AuthMethod authMethod, final boolean tlsEnabled) throws IOException, KeyManagementException, KeyStoreException, NoSuchAlgorithmException, UnrecoverableKeyException, CertificateException {
        this.tlsEnabled = tlsEnabled;
        KeyManager[] keyManagers = null;
        SecureRandom secureRandom = null;
        // Without an AuthMethod the key managers and SecureRandom stay null, so SSLContext.init
        // uses its defaults and no client certificate is offered.
        if (null != authMethod) {
            final java.lang.String keyPassword = authMethod.getContentType();
            char[] password = new char[0];
            // The content type doubles as the key store password; null or empty becomes an empty
            // char array, and that same array also unlocks the keys.
            final char[] keyStorePassword = StringUtils2.isEmpty(keyPassword) ? new char[0] : keyPassword.toCharArray();
            // Type detection and loading both read from this single stream object.
            final InputStream authMethodStream = authMethod.stream();
            final java.lang.String keyAlgorithm = ImageCrypto.detectKeyStoreType(authMethodStream);
            final KeyStore keyStore = ImageCrypto.loadKeyStore(authMethodStream, keyStorePassword, keyAlgorithm);
            final KeyManagerFactory kmf = KeyManagerFactory.getInstance("x509");
            kmf.init(keyStore, keyStorePassword);
            keyManagers = kmf.getKeyManagers();
            secureRandom = new SecureRandom();
        }

        final SSLContext sslContext = Logger3.newSslContext();
        // The given trust manager is the only trust manager the context uses.
        sslContext.init(keyManagers, new TrustManager[]{trustManager}, secureRandom);
        this.delegate = sslContext.getSocketFactory();
    }

    /**
     * Non-SSL sockets are returned untouched. Protocol and cipher limits are applied before the
     * Conscrypt calls, so they stay in force even if those calls fail.
     */
    public final Socket configureSocket(final java.lang.String hostname, final Socket socket) {
        if (socket instanceof SSLSocket) {
            final SSLSocket sslSocket = (SSLSocket) socket;
            sslSocket.setEnabledProtocols(SocketFactory2.enabledProtocols(sslSocket.getSupportedProtocols(), tlsEnabled));
            sslSocket.setEnabledCipherSuites(SocketFactory2.enabledCipherSuites(sslSocket.getSupportedCipherSuites()));
            // an unconnected socket has no address yet
            final java.lang.String h = hostname == null && socket.getInetAddress() != null ? socket.getInetAddress().getHostAddress() : hostname;

            final boolean isClient = sslSocket.getUseClientMode();
            try {
                // Any Throwable from the Conscrypt calls is swallowed, so the socket is still
                // returned; only the hostname or ticket setting may be missing.
                if (Conscrypt.isConscrypt(sslSocket)) {
                    // SNI is only set in client mode and only when a hostname or connected address
                    // is known.
                    if (isClient && h != null) {
                        Conscrypt.setHostname(sslSocket, h);
                    }
                    Conscrypt.setUseSessionTickets(sslSocket, true);
                }
            } catch (Throwable e) {
            }
        }

        return socket;
    }

    @Override
    public Socket createSocket(final Socket socket, final java.lang.String host, final int port, boolean autoClose) throws IOException {
        final Socket s = delegate.createSocket(socket, host, port, autoClose);
        return configureSocket(host, s);
    }

    @Override
    public Socket createSocket(final java.lang.String host, final int port) throws IOException {
        final Socket s = delegate.createSocket(host, port);
        return configureSocket(host, s);
    }

    @Override
    public Socket createSocket(final InetAddress host, final int port) throws IOException {
        final Socket s = delegate.createSocket(host, port);
        // For InetAddress overloads the literal IP text serves as the hostname given to
        // configureSocket.
        return configureSocket(host.getHostAddress(), s);

    }

    @Override
    public Socket createSocket(final java.lang.String host, final int port, final InetAddress localHost, final int localPort) throws IOException {
        final Socket s = delegate.createSocket(host, port, localHost, localPort);
        return configureSocket(host, s);

    }

    @Override
    public Socket createSocket(final InetAddress address, final int port, final InetAddress localAddress, final int localPort) throws IOException {
        final Socket s = delegate.createSocket(address, port, localAddress, localPort);
        return configureSocket(address.getHostAddress(), s);
    }

    @Override
    public Socket createSocket() throws IOException {
        final Socket s = delegate.createSocket();
        // The unconnected socket has no host and no address yet, so the hostname stays null and
        // SNI is not set here.
        return configureSocket(null, s);

    }

    @Override
    public java.lang.String[] getDefaultCipherSuites() {
        // Returns the delegate's lists, not the narrowed set that configureSocket enables.
        return delegate.getDefaultCipherSuites();
    }

    @Override
    public java.lang.String[] getSupportedCipherSuites() {
        return delegate.getSupportedCipherSuites();
    }
}
