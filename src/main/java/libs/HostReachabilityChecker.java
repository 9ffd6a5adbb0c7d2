/*
 * Probes one address for a scanner and records it when its NetBIOS name matches the scanner's
 * expected name. A host counts as reachable if InetAddress.isReachable succeeds within 5000 ms or
 * a TCP connect to port 445 succeeds within 1000 ms. A reachable host is then asked for its
 * NetBIOS node status, and only the first name in the reply is compared. Every failure, from an
 * invalid address to a failed probe, ends the task silently with nothing recorded.
 */
package libs;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;

public final class HostReachabilityChecker implements Runnable {
    public final HostScanner owner;
    public final String address;

    public HostReachabilityChecker(HostScanner owner, String address) {
        this.owner = owner;
        this.address = address;
    }

    @Override
    public final void run() {
        HostScanner owner = this.owner;
        String expected = owner.expectedName;
        String host = this.address;
        try {
            // Empty or malformed addresses are dropped before any network call is made.
            if (StringUtils2.isEmpty(host) || !AddressParser.isValidHost(host)) {
                return;
            }

            InetAddress addr = InetAddress.getByName(host);
            boolean reachable = addr.isReachable(5000);

            if (!reachable) {
                // Fall back to probing the SMB port
                Socket socket = new Socket();
                try {
                    socket.connect(new InetSocketAddress(addr, 445), 1000);
                } catch (Throwable throwable) {
                    try {
                        socket.close();
                    } catch (Throwable throwable2) {
                        try {
                            // The failure to close is attached to the connect failure as a
                            // suppressed exception. addSuppressed is looked up by reflection, and
                            // any problem doing so is ignored.
                            Throwable.class.getDeclaredMethod("addSuppressed", Throwable.class).invoke(throwable, throwable2);
                        } catch (Exception ex) {
                        }
                    }
                    // The rethrown failure reaches the outer catch. So a host that fails the ping
                    // and refuses port 445 ends the task with no result.
                    throw throwable;
                }
                try {
                    socket.close();
                } catch (Throwable ignored) {
                }
                reachable = true;
            }

            // The NetBIOS query is skipped once the scanner's thread has been interrupted, so a
            // stopped scan issues no further queries.
            if (reachable && !owner.scanThread.isInterrupted()) {
                AppLogger.debugTagged("NetUtils", "Reachable > " + host);
                NetbiosAddress[] kzAll = NetbiosAddress.queryNodeStatus(NetbiosAddress.getByName(host, 0, null));
                if (kzAll.length > 0) {
                    if (kzAll.length > 0) {
                        String remoteHost = kzAll[0].getHostName();
                        if (expected.equals(remoteHost)) {
                            AppLogger.debugTagged("NetUtils", "Found > " + host + " - " + remoteHost);
                            // A match is published through the scanner's shared foundHost, which
                            // is how the scanner learns the result.
                            owner.foundHost.set(host);
                        } else {
                            AppLogger.debugTagged("NetUtils", remoteHost + " != " + expected);
                        }
                    }
                } else {
                    AppLogger.debugTagged("NetUtils", "No list > " + host);
                }
            }
        } catch (Throwable err) {
        }
    }
}
