package libs;

import java.net.Proxy;
import java.net.ProxySelector;
import java.util.List;

import javax.net.SocketFactory;
import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.SSLSocketFactory;

/**
 * Where a request goes and how: the origin URL, its proxy settings, and the socket and TLS
 * factories of the client. Two addresses that are equal may share a pooled connection.
 */
public final class Address {
    public final Request2 url;
    public final Proxy proxy;
    public final ProxySelector proxySelector;
    public final SocketFactory socketFactory;
    public final SSLSocketFactory sslSocketFactory;
    public final HostnameVerifier hostnameVerifier;
    public final List connectionSpecs;

    public Address(HttpClientConfig client, Request2 url) {
        this.url = url;
        this.proxy = client.proxy;
        this.proxySelector = client.proxySelector;
        this.socketFactory = client.socketFactory != null ? client.socketFactory : SocketFactory.getDefault();
        boolean https = "https".equals(url.scheme);
        this.sslSocketFactory = https ? client.sslSocketFactory : null;
        this.hostnameVerifier = https ? client.hostnameVerifier : null;
        this.connectionSpecs = client.connectionSpecs;
    }

    @Override
    public boolean equals(Object other) {
        if (!(other instanceof Address)) {
            return false;
        }
        Address that = (Address) other;
        return url.scheme.equals(that.url.scheme) && url.host.equals(that.url.host) && url.port == that.url.port
                && DeviceInfo.areEqual(proxy, that.proxy) && proxySelector == that.proxySelector
                && socketFactory == that.socketFactory && sslSocketFactory == that.sslSocketFactory
                && hostnameVerifier == that.hostnameVerifier;
    }

    @Override
    public int hashCode() {
        return (url.scheme.hashCode() * 31 + url.host.hashCode()) * 31 + url.port;
    }

    @Override
    public String toString() {
        return "Address{" + url.host + ":" + url.port + (proxy != null ? ", proxy=" + proxy : "") + "}";
    }
}
