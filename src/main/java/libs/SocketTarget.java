/*
 * Pairs a socket address with its session and an attempts counter that starts at 0 and is not
 * changed here.
 */
package libs;

import java.net.InetSocketAddress;

public final class SocketTarget
{
    public final InetSocketAddress address;
    public final SmbSession session;
    public int attempts;

    public SocketTarget(InetSocketAddress inetSocketAddress, SmbSession smbSession)
    {
        this.address = inetSocketAddress;
        this.session = smbSession;
    }
}
