package libs;

/**
 * Each check looks only at the runtime class of this action. Arguments passed in do not change the
 * result. TypeProbe, the base of the listing visitors, answers them through its callbacks: a
 * listing asks isTokenMatcher() (has a name filter), isLegacyConfig(name, isFolder) (the name
 * filter) and isNotWaitingCondition(entry) (one entry; true ends the listing).
 */
public abstract class BaseAction {
    public boolean isNotPreviewScanVisitor() {
        return !(this instanceof PreviewScanVisitor);
    }

    public boolean isQueueFilter() {
        return this instanceof QueueFilter;
    }

    public boolean isQueueingListener() {
        return this instanceof QueueingListener;
    }

    public boolean isLegacyConfig(String lhs, boolean rhs) {
        return this instanceof RsaSignatureFilter;
    }

    public boolean isNotWaitingCondition(FileEntry7 entry) {
        return this instanceof NotWaitingCondition;
    }

    public boolean isTokenMatcher() {
        return this instanceof RsaSignatureFilter;
    }
}
