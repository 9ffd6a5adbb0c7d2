/*
 * A value type for a remote host and port. Equality compares only those two fields. hashCode and
 * toString also include a fixed local host and port, which are the same for every instance.
 */
package libs;

import java.util.Arrays;

/**
 * Holds a remote host and port; the local host and port are fixed.
 */
public final class RemoteParameters {

    public final java.lang.String remoteHost;

    public final int remotePort;

    public RemoteParameters(java.lang.String remoteHost, int remotePort) {
        this.remoteHost = remoteHost;
        this.remotePort = remotePort;
    }

    @Override
    public final boolean equals(java.lang.Object obj) {

        if (this == obj) {
            return true;
        }

        if (!(obj instanceof RemoteParameters)) {
            return false;
        }
        RemoteParameters other = (RemoteParameters) obj;
        // The host comparison is null-safe: two null hosts are equal.
        return ((remoteHost == other.remoteHost) || (remoteHost != null && remoteHost.equals(other.remoteHost)))
                && (remotePort == other.remotePort);
    }

    @Override
    public final int hashCode() {
        // The constant entries are identical for all instances, so equal objects still get equal
        // hashes.
        return Arrays.hashCode(new java.lang.Object[]{"localhost", 65535, remoteHost, remotePort});
    }

    @Override
    public final java.lang.String toString() {
        // For host "h" and port 22 this produces "Parameters [localHost=localhost,
        // localPort=65535, remoteHost=h, remotePort=22]".
        StringBuilder sb = new StringBuilder("Parameters [");
        sb.append("localHost=").append("localhost");
        sb.append(", localPort=").append(65535);
        sb.append(", remoteHost=").append(remoteHost);
        sb.append(", remotePort=").append(remotePort);
        sb.append("]");
        return sb.toString();
    }
}
