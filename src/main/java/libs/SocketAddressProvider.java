/*
 * Single-method contract for anything that can supply an InetSocketAddress.
 */
package libs;

import java.net.InetSocketAddress;

public interface SocketAddressProvider {
    InetSocketAddress getAddress();
}
