/*
 * Mutable state for resolving one path. It holds the path, whether a domain entry was resolved,
 * whether it is a DFS path, and the host name, beside the referral cache it was given. Both flags
 * start false and the host name starts null.
 */
package libs;

public final class ResolveState {
    public java.lang.String hostName;
    public boolean isDfsPath;
    public boolean resolvedDomainEntry;
    public Wrapper2 path;
    public final PathTrie referralCache;

    public ResolveState(Wrapper2 wrapper2, PathTrie cache) {
        this.resolvedDomainEntry = false;
        this.isDfsPath = false;
        this.hostName = null;
        this.path = wrapper2;
        this.referralCache = cache;
    }

    @Override
    public final java.lang.String toString() {
        StringBuilder sb = new StringBuilder("ResolveState{path=");
        sb.append(this.path);
        sb.append(", resolvedDomainEntry=");
        sb.append(this.resolvedDomainEntry);
        sb.append(", isDFSPath=");
        sb.append(this.isDfsPath);
        sb.append(", hostName='");
        return StringBuilders.finish(sb, this.hostName, "'}");
    }
}
