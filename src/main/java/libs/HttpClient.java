package libs;

import java.net.Proxy;
import java.net.ProxySelector;
import java.util.ArrayList;
import java.util.List;

import javax.net.SocketFactory;
import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.SSLSocketFactory;

/**
 * The settings a client is built from (new HttpClientConfig(builder)). A builder made from a client
 * starts with that client's settings, so a changed copy can be built.
 */
public final class HttpClient {
    public CallQueue dispatcher;
    public Proxy proxy;
    public List protocols;
    public List connectionSpecs;
    public final List interceptors = new ArrayList();
    public final List networkInterceptors = new ArrayList();
    public ErrorThrower routeDatabase;
    public ProxySelector proxySelector;
    public CookieStore cookieJar;
    public SocketFactory socketFactory;
    public SSLSocketFactory sslSocketFactory;
    public DeviceInfo certificateChainCleaner;
    public HostnameVerifier hostnameVerifier;
    public PinningPolicy certificatePinner;
    public SchemeAuthenticator proxyAuthenticator;
    public SchemeAuthenticator authenticator;
    public Wrapper2 connectionPool;
    public ErrorThrower dns;
    public boolean followSslRedirects;
    public boolean followRedirects;
    public boolean retryOnConnectionFailure;
    public int connectTimeout;
    public int readTimeout;
    public int writeTimeout;

    /** Redirects followed, failed connections retried, 10 s timeouts, 5 minutes keep-alive. */
    public HttpClient() {
        dispatcher = new CallQueue();
        protocols = HttpClientConfig.DEFAULT_PROTOCOLS;
        connectionSpecs = HttpClientConfig.DEFAULT_CONNECTION_SPECS;
        proxySelector = ProxySelector.getDefault();
        socketFactory = SocketFactory.getDefault();
        hostnameVerifier = CertHostnameVerifier.INSTANCE;
        certificatePinner = PinningPolicy.DEFAULT;
        connectionPool = new Wrapper2(300000L);
        followSslRedirects = true;
        followRedirects = true;
        retryOnConnectionFailure = true;
        connectTimeout = 10000;
        readTimeout = 10000;
        writeTimeout = 10000;
    }

    /** Starts from client's settings; the connection pool and call queue stay shared. */
    public HttpClient(HttpClientConfig client) {
        dispatcher = client.address;
        proxy = client.proxy;
        protocols = client.protocols;
        connectionSpecs = client.connectionSpecs;
        interceptors.addAll(client.interceptors);
        networkInterceptors.addAll(client.networkInterceptors);
        routeDatabase = client.proxyAuthenticator;
        proxySelector = client.proxySelector;
        cookieJar = client.cookieJar;
        socketFactory = client.socketFactory;
        sslSocketFactory = client.sslSocketFactory;
        certificateChainCleaner = client.certificateChainCleaner;
        hostnameVerifier = client.hostnameVerifier;
        certificatePinner = client.certificatePinner;
        proxyAuthenticator = client.cache;
        authenticator = client.dns;
        connectionPool = client.connectionPool;
        dns = client.dnsResolver;
        followSslRedirects = client.followSslRedirects;
        followRedirects = client.followRedirects;
        retryOnConnectionFailure = client.retryOnConnectionFailure;
        connectTimeout = client.connectTimeoutMs;
        readTimeout = client.connectTimeout;
        writeTimeout = client.writeTimeout;
    }
}
