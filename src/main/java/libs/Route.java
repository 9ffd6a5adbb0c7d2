package libs;

import java.net.InetSocketAddress;
import java.net.Proxy;

/** One way to reach an address: a proxy (or none) and the socket address to connect to. */
public final class Route {
    public final Address address;
    public final Proxy proxy;
    public final InetSocketAddress socketAddress;

    public Route(Address address, Proxy proxy, InetSocketAddress socketAddress) {
        this.address = address;
        this.proxy = proxy;
        this.socketAddress = socketAddress;
    }

    /** An https address reached through an HTTP proxy needs a CONNECT tunnel. */
    public boolean requiresTunnel() {
        return address.sslSocketFactory != null && proxy.type() == Proxy.Type.HTTP;
    }

    @Override
    public boolean equals(Object other) {
        if (!(other instanceof Route)) {
            return false;
        }
        Route that = (Route) other;
        return address.equals(that.address) && proxy.equals(that.proxy) && socketAddress.equals(that.socketAddress);
    }

    @Override
    public int hashCode() {
        return ((527 + address.hashCode()) * 31 + proxy.hashCode()) * 31 + socketAddress.hashCode();
    }

    @Override
    public String toString() {
        return "Route{" + socketAddress + "}";
    }
}
