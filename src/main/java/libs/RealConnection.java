package libs;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.ref.Reference;
import java.net.Proxy;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.List;

import javax.net.ssl.SSLPeerUnverifiedException;
import javax.net.ssl.SSLSocket;

/**
 * One HTTP/1.1 connection over a plain or TLS socket. Calls hold it through weak references in
 * allocations; with none left it is idle in the pool and may carry the next request to an equal
 * address.
 */
public final class RealConnection {
    public final ConnectionPool pool;
    public final Route route;
    public Socket rawSocket;
    public Socket socket;
    public HttpProtocol protocol;
    public BufferedSource source;
    public RealBufferedSink sink;
    /** Set once the connection must carry no further exchange. */
    public boolean noNewStreams;
    public int successCount;
    public int allocationCount;
    /** Failed attempts on this connection's route. */
    public int streamCount;
    public boolean reserved;
    public final List<Reference> allocations = new ArrayList<>();
    public long idleAt = Long.MAX_VALUE;

    public RealConnection(ConnectionPool pool, Route route) {
        this.pool = pool;
        this.route = route;
    }

    /**
     * Opens the socket, through a CONNECT tunnel when an HTTP proxy carries https, and does the TLS
     * handshake with the address's socket factory, checking the host name.
     */
    public void connect(int connectTimeout, int readTimeout, int writeTimeout, boolean retryOnFailure, TypedHelper eventListener) throws IOException {
        if (protocol != null) {
            throw new IllegalStateException("already connected");
        }
        Address address = route.address;
        Proxy proxy = route.proxy;
        try {
            rawSocket = proxy.type() == Proxy.Type.DIRECT || proxy.type() == Proxy.Type.HTTP
                    ? address.socketFactory.createSocket() : new Socket(proxy);
            rawSocket.setSoTimeout(readTimeout);
            rawSocket.connect(route.socketAddress, connectTimeout);
            if (route.requiresTunnel()) {
                createTunnel(address);
            }
            if (address.sslSocketFactory != null) {
                socket = connectTls(address);
            } else {
                socket = rawSocket;
            }
            source = new BufferedSource(new InputSource(socket.getInputStream()));
            sink = new RealBufferedSink(new OutputSink(socket.getOutputStream()));
            protocol = HttpProtocol.HTTP_1_1;
        } catch (IOException | RuntimeException e) {
            IoUtils2.closeQuietly(socket);
            IoUtils2.closeQuietly(rawSocket);
            socket = null;
            rawSocket = null;
            synchronized (pool) {
                streamCount++;
            }
            pool.routeDatabase.failed(route);
            throw e;
        }
    }

    private Socket connectTls(Address address) throws IOException {
        Request2 url = address.url;
        SSLSocket sslSocket = (SSLSocket) address.sslSocketFactory.createSocket(rawSocket, url.host, url.port, true);
        try {
            if (address.connectionSpecs != null) {
                for (Object spec : address.connectionSpecs) {
                    ConnectionSpec connectionSpec = (ConnectionSpec) spec;
                    if (connectionSpec.isCompatible(sslSocket)) {
                        if (connectionSpec.tlsVersions != null) {
                            List<String> enabled = new ArrayList<>();
                            for (String version : sslSocket.getEnabledProtocols()) {
                                for (String wanted : connectionSpec.tlsVersions) {
                                    if (version.equals(wanted)) {
                                        enabled.add(version);
                                    }
                                }
                            }
                            sslSocket.setEnabledProtocols(enabled.toArray(new String[0]));
                        }
                        break;
                    }
                }
            }
            sslSocket.startHandshake();
            if (address.hostnameVerifier != null && !address.hostnameVerifier.verify(url.host, sslSocket.getSession())) {
                throw new SSLPeerUnverifiedException("Hostname " + url.host + " not verified");
            }
            return sslSocket;
        } catch (IOException | RuntimeException e) {
            IoUtils2.closeQuietly(sslSocket);
            throw e;
        }
    }

    /** Asks the HTTP proxy to open a raw tunnel to the origin; only a 200 answer is accepted. */
    private void createTunnel(Address address) throws IOException {
        String hostPort = address.url.host + ":" + address.url.port;
        BufferedSource tunnelSource = new BufferedSource(new InputSource(rawSocket.getInputStream()));
        RealBufferedSink tunnelSink = new RealBufferedSink(new OutputSink(rawSocket.getOutputStream()));
        tunnelSink.writeString("CONNECT " + hostPort + " HTTP/1.1\r\nHost: " + hostPort
                + "\r\nProxy-Connection: Keep-Alive\r\n\r\n");
        tunnelSink.flush();
        ConnectionInfo status = ConnectionInfo.parseStatusLine(tunnelSource.readUtf8Line(262144L));
        while (tunnelSource.readUtf8Line(262144L).length() != 0) {
            // the proxy's header lines are not needed
        }
        if (status.code != 200) {
            throw new IOException("Unexpected response code for CONNECT: " + status.code);
        }
        if (tunnelSource.buffer.size > 0) {
            throw new IOException("TLS tunnel buffered too many bytes!");
        }
    }

    public Registry newCodec(HttpClientConfig client) throws IOException {
        socket.setSoTimeout(client.connectTimeout);
        return new Registry(client, this, source, sink);
    }

    public boolean isMultiplexed() {
        return false;
    }

    /**
     * An HTTP/1.1 connection carries one exchange at a time, and only to an address equal to its
     * own.
     */
    public boolean isEligible(Address address, List routes) {
        if (allocations.size() >= 1 || noNewStreams) {
            return false;
        }
        return route.address.equals(address);
    }

    /**
     * False once the socket is closed or shut down. The extensive check also reads for a moment,
     * to see whether the server closed the connection while it was idle.
     */
    public boolean isHealthy(boolean doExtensiveChecks) {
        if (socket == null || socket.isClosed() || socket.isInputShutdown() || socket.isOutputShutdown()) {
            return false;
        }
        if (doExtensiveChecks) {
            try {
                int readTimeout = socket.getSoTimeout();
                try {
                    socket.setSoTimeout(1);
                    return !source.exhausted();
                } finally {
                    socket.setSoTimeout(readTimeout);
                }
            } catch (IOException | RuntimeException e) {
                // a read that timed out found nothing to read: still open
                return e instanceof SocketTimeoutException;
            }
        }
        return true;
    }

    public void noNewExchanges() {
        synchronized (pool) {
            noNewStreams = true;
        }
    }

    public void markUnusable() {
        noNewExchanges();
    }

    public void close() {
        IoUtils2.closeQuietly(rawSocket);
    }

    @Override
    public String toString() {
        return "Connection{" + route.address.url.host + ":" + route.address.url.port + ", proxy=" + route.proxy + " hostAddress=" + route.socketAddress + " protocol=" + protocol + '}';
    }

    /** Reads a socket's input into buffers. */
    static final class InputSource implements Source {
        private final InputStream in;
        private final byte[] chunk = new byte[8192];
        private final Timeout timeout = new Timeout();

        InputSource(InputStream in) {
            this.in = in;
        }

        @Override
        public long read(long byteCount, Buffer2 sink) {
            if (byteCount == 0) {
                return 0;
            }
            try {
                int read = in.read(chunk, 0, (int) Math.min(byteCount, chunk.length));
                if (read == -1) {
                    return -1;
                }
                sink.write(chunk, 0, read);
                return read;
            } catch (IOException e) {
                throw sneakyThrow(e);
            }
        }

        @Override
        public void close() throws IOException {
            in.close();
        }

        @Override
        public Timeout timeout() {
            return timeout;
        }
    }

    /** Writes buffers to a socket's output. */
    static final class OutputSink implements Sink {
        private final OutputStream out;
        private final byte[] chunk = new byte[8192];
        private final Timeout timeout = new Timeout();

        OutputSink(OutputStream out) {
            this.out = out;
        }

        @Override
        public void writeBuffer(long byteCount, Buffer2 source) {
            try {
                while (byteCount > 0) {
                    int read = source.read(chunk, 0, (int) Math.min(byteCount, chunk.length));
                    out.write(chunk, 0, read);
                    byteCount -= read;
                }
            } catch (IOException e) {
                throw sneakyThrow(e);
            }
        }

        @Override
        public void flush() {
            try {
                out.flush();
            } catch (IOException e) {
                throw sneakyThrow(e);
            }
        }

        @Override
        public void close() {
            try {
                out.close();
            } catch (IOException e) {
                throw sneakyThrow(e);
            }
        }

        @Override
        public Timeout timeout() {
            return timeout;
        }
    }

    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
