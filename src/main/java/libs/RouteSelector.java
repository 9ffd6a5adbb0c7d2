package libs;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.SocketAddress;
import java.net.URI;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.NoSuchElementException;

/**
 * Lists the routes to an address: proxy by proxy, every IP address of the host (or of the HTTP
 * proxy). Routes that failed lately are handed out only after all others.
 */
public final class RouteSelector {
    public final Address address;
    public final ConnectionPool.RouteDatabase routeDatabase;
    public final CallInfo call;
    /** The proxies to try, in order; nextRouteIndex is the next one. */
    public final List<Proxy> routes;
    public int nextRouteIndex;
    public final ArrayList<Route> postponedRoutes = new ArrayList<>();

    public RouteSelector(Address address, ConnectionPool.RouteDatabase routeDatabase, CallInfo call, TypedHelper eventListener) {
        this.address = address;
        this.routeDatabase = routeDatabase;
        this.call = call;
        this.routes = selectProxies(address);
    }

    private static List<Proxy> selectProxies(Address address) {
        if (address.proxy != null) {
            return Collections.singletonList(address.proxy);
        }
        List<Proxy> proxies = null;
        try {
            ProxySelector selector = address.proxySelector != null ? address.proxySelector : ProxySelector.getDefault();
            if (selector != null) {
                proxies = selector.select(URI.create(address.url.url));
            }
        } catch (RuntimeException ignored) {
        }
        if (proxies == null || proxies.isEmpty()) {
            return Collections.singletonList(Proxy.NO_PROXY);
        }
        return new ArrayList<>(proxies);
    }

    public boolean hasNext() {
        return nextRouteIndex < routes.size() || !postponedRoutes.isEmpty();
    }

    /** The routes of the next proxy that has any; the postponed ones come last. */
    public ObjectPool next() throws IOException {
        if (!hasNext()) {
            throw new NoSuchElementException();
        }
        ArrayList<Route> selection = new ArrayList<>();
        while (nextRouteIndex < routes.size()) {
            Proxy proxy = routes.get(nextRouteIndex++);
            for (InetSocketAddress socketAddress : resolve(proxy)) {
                Route route = new Route(address, proxy, socketAddress);
                if (routeDatabase.shouldPostpone(route)) {
                    postponedRoutes.add(route);
                } else {
                    selection.add(route);
                }
            }
            if (!selection.isEmpty()) {
                break;
            }
        }
        if (selection.isEmpty()) {
            selection.addAll(postponedRoutes);
            postponedRoutes.clear();
        }
        return new ObjectPool(selection);
    }

    private List<InetSocketAddress> resolve(Proxy proxy) throws IOException {
        String host;
        int port;
        if (proxy.type() == Proxy.Type.DIRECT || proxy.type() == Proxy.Type.SOCKS) {
            host = address.url.host;
            port = address.url.port;
        } else {
            SocketAddress proxyAddress = proxy.address();
            if (!(proxyAddress instanceof InetSocketAddress)) {
                throw new IllegalArgumentException("Proxy.address() is not an InetSocketAddress: " + proxyAddress.getClass());
            }
            InetSocketAddress inet = (InetSocketAddress) proxyAddress;
            host = inet.getAddress() != null ? inet.getAddress().getHostAddress() : inet.getHostName();
            port = inet.getPort();
        }
        if (port < 1 || port > 65535) {
            throw new java.net.SocketException("No route to " + host + ":" + port + "; port is out of range");
        }
        List<InetSocketAddress> result = new ArrayList<>();
        if (proxy.type() == Proxy.Type.SOCKS) {
            result.add(InetSocketAddress.createUnresolved(host, port));
            return result;
        }
        InetAddress[] addresses = InetAddress.getAllByName(host);
        if (addresses.length == 0) {
            throw new UnknownHostException("No address for " + host);
        }
        for (InetAddress inetAddress : addresses) {
            result.add(new InetSocketAddress(inetAddress, port));
        }
        return result;
    }
}
