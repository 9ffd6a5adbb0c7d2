/*
 * Builds a fixed set of HTTP client settings from an HttpClient that holds builder values. The
 * constructor copies most fields straight across, then picks the TLS socket factory and
 * certificate chain cleaner: it takes the builder's own when the builder supplies a factory or no
 * connection spec uses TLS, and otherwise builds both from the platform's default X509 trust
 * manager. The certificate pinner is then rebuilt if its chain cleaner differs from the chosen
 * one, and construction fails if either interceptor list contains null.
 */
package libs;

import java.net.Proxy;
import java.net.ProxySelector;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.util.Arrays;
import java.util.Iterator;

import javax.net.SocketFactory;
import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

/**
 * Immutable snapshot of builder settings. Protocol and spec lists are referenced directly, while
 * the interceptor lists are copied into unmodifiable lists.
 */
public final class HttpClientConfig implements Cloneable {
    /**
     * Lists HTTP_2 before HTTP_1_1, and MODERN_TLS before CLEARTEXT.
     */
    public static final java.util.List DEFAULT_PROTOCOLS = IoUtils2.immutableCopy(Arrays.asList(
            new HttpProtocol[]{HttpProtocol.HTTP_2, HttpProtocol.HTTP_1_1}));
    public static final java.util.List DEFAULT_CONNECTION_SPECS = IoUtils2.immutableCopy(Arrays.asList(
            new ConnectionSpec[]{ConnectionSpec.MODERN_TLS, ConnectionSpec.CLEARTEXT}));
    public final CallQueue address;
    public final SchemeAuthenticator cache;
    public final DeviceInfo certificateChainCleaner;
    public final PinningPolicy certificatePinner;
    public final java.util.List connectionSpecs;
    public final Wrapper2 connectionPool;
    /**
     * Holds builder.readTimeout, while builder.connectTimeout goes to connectTimeoutMs.
     */
    public final int connectTimeout;
    public final int connectTimeoutMs;
    public final CookieStore cookieJar;
    public final SchemeAuthenticator dns;
    public final ErrorThrower dnsResolver;
    public final boolean followRedirects;
    public final boolean followSslRedirects;
    public final HostnameVerifier hostnameVerifier;
    public final java.util.List interceptors;
    public final java.util.List networkInterceptors;
    public final java.util.List protocols;
    public final Proxy proxy;
    public final ErrorThrower proxyAuthenticator;
    public final ProxySelector proxySelector;
    public final boolean retryOnConnectionFailure;
    public final SocketFactory socketFactory;
    public final SSLSocketFactory sslSocketFactory;
    public final int writeTimeout;

    static {
        // Runs once when the class loads, so InternalAccess.instance is set before any config is
        // constructed.
        InternalAccess.instance = new InternalAccess((byte) 28, false);
    }

    public HttpClientConfig(HttpClient builder) {
        SSLSocketFactory sslFactory;
        DeviceInfo chainCleaner;
        // Several fields take builder values under other names: address from dispatcher,
        // proxyAuthenticator from routeDatabase, cache from proxyAuthenticator, dns from
        // authenticator and dnsResolver from dns.
        this.address = builder.dispatcher;
        this.proxy = builder.proxy;
        this.protocols = builder.protocols;
        this.connectionSpecs = builder.connectionSpecs;
        this.interceptors = IoUtils2.immutableCopy(builder.interceptors);
        this.networkInterceptors = IoUtils2.immutableCopy(builder.networkInterceptors);
        this.proxyAuthenticator = builder.routeDatabase;
        this.proxySelector = builder.proxySelector;
        this.cookieJar = builder.cookieJar;
        this.socketFactory = builder.socketFactory;
        boolean hasTls = false;
        // Sets hasTls if any spec in connectionSpecs has tls set; an empty list leaves it false.
        Iterator it = this.connectionSpecs.iterator();
        while (it.hasNext()) {
            if (((ConnectionSpec) it.next()).tls) {
                hasTls = true;
            }
        }
        // With no TLS spec and no builder factory, sslFactory is null and the chain cleaner is
        // whatever the builder holds.
        if (builder.sslSocketFactory != null || !hasTls) {
            sslFactory = builder.sslSocketFactory;
            chainCleaner = builder.certificateChainCleaner;
        } else {
            X509TrustManager trustManager = defaultTrustManager();
            try {
                // getClass() here throws NullPointerException if Logger3.current is null, before
                // any SSLContext is made.
                Logger3.current.getClass();
                SSLContext sslContext = Logger3.newSslContext();
                // Null key managers and a null SecureRandom leave those choices to the SSLContext
                // defaults; only the trust manager is supplied.
                sslContext.init(null, new TrustManager[]{trustManager}, null);
                sslFactory = sslContext.getSocketFactory();
                chainCleaner = DeviceInfo.fromTrustManager(trustManager);
            } catch (GeneralSecurityException e) {
                // throw null ends the branch for the compiler; if throwAssertion ever returned, it
                // would raise NullPointerException.
                ErrorThrower.throwAssertion(e, "No System TLS");
                throw null;
            }
        }
        this.sslSocketFactory = sslFactory;
        this.certificateChainCleaner = chainCleaner;
        if (this.sslSocketFactory != null) {
            Logger3.current.getClass();
        }
        this.hostnameVerifier = builder.hostnameVerifier;
        PinningPolicy pinner = builder.certificatePinner;
        // Rebuilding with the same pins keeps the pinner's chain cleaner identical to this
        // config's.
        if (!DeviceInfo.areEqual(pinner.chainCleaner, chainCleaner)) {
            pinner = new PinningPolicy(pinner.pins, chainCleaner);
        }
        this.certificatePinner = pinner;
        this.cache = builder.proxyAuthenticator;
        this.dns = builder.authenticator;
        this.connectionPool = builder.connectionPool;
        this.dnsResolver = builder.dns;
        this.followRedirects = builder.followRedirects;
        this.followSslRedirects = builder.followSslRedirects;
        this.retryOnConnectionFailure = builder.retryOnConnectionFailure;
        this.connectTimeoutMs = builder.connectTimeout;
        this.connectTimeout = builder.readTimeout;
        this.writeTimeout = builder.writeTimeout;
        // Checked after the lists are copied, so a null entry fails construction with the list and
        // prefix passed to ErrorThrower.
        if (this.interceptors.contains(null)) {
            ErrorThrower.throwIllegalStateValue(this.interceptors, "Null interceptor: ");
            throw null;
        }
        if (this.networkInterceptors.contains(null)) {
            ErrorThrower.throwIllegalStateValue(this.networkInterceptors,
                                                "Null network interceptor: ");
            throw null;
        }
    }

    /**
     * Uses the default TrustManagerFactory algorithm initialised with a null KeyStore, which JSSE
     * treats as the system default trust store.
     */
    private static X509TrustManager defaultTrustManager() {
        try {
            TrustManagerFactory instance = TrustManagerFactory.getInstance(
                    TrustManagerFactory.getDefaultAlgorithm());
            instance.init((KeyStore) null);
            TrustManager[] trustManagers = instance.getTrustManagers();
            // Only a single X509TrustManager is accepted; any other array, such as two managers,
            // throws IllegalStateException listing them.
            if (trustManagers.length == 1 && (trustManagers[0] instanceof X509TrustManager)) {
                return (X509TrustManager) trustManagers[0];
            }
            throw new IllegalStateException(
                    "Unexpected default trust managers:" + Arrays.toString(trustManagers));
        } catch (GeneralSecurityException e) {
            ErrorThrower.throwAssertion(e, "No System TLS");
            throw null;
        }
    }
}
