/*
 * Forces direct connections: every non-null URI gets Proxy.NO_PROXY, a null URI raises an
 * illegal-argument error, and connection failures are ignored since there is no proxy to mark
 * down.
 */
package libs;

import java.io.IOException;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.SocketAddress;
import java.net.URI;
import java.util.Collections;

public final class NoProxySelector extends ProxySelector {

	@Override
	public final void connectFailed(URI uri, SocketAddress address, IOException e) {
	}

	@Override
	public final java.util.List<Proxy> select(URI uri) {
		if (uri != null) {
			return Collections.singletonList(Proxy.NO_PROXY);
		} else {
			ErrorThrower.throwIllegalArgumentMessage("uri must not be null");
			return null;
		}
	}
}
