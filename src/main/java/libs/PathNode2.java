package libs;

/**
 * A DFS referral held at one level of a PathTrie: whether it names a DFS root or a link, and the
 * time (milliseconds since the epoch) after which PathTrie.remove drops it.
 */
public final class PathNode2 {
    public final TreeNodeKind kind;
    public final long expiresAt;

    public PathNode2(TreeNodeKind kind, long expiresAt) {
        this.kind = kind;
        this.expiresAt = expiresAt;
    }
}
