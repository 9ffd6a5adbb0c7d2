package libs;

/**
 * Each check looks only at the runtime class of this action. Arguments passed in do not change the
 * result.
 */
public abstract class BaseAction {
    /** Whether the action takes part in the walk it is handed to. */
    public boolean isEnabled() {
        return true;
    }

    /** One entry of the walk; true stops the walk (cancelled). */
    public boolean visit(FileEntry7 entry) {
        return false;
    }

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
        return this instanceof LegacyConfig;
    }

    public boolean isNotWaitingCondition(FileEntry7 entry) {
        return this instanceof NotWaitingCondition;
    }

    public boolean isTokenMatcher() {
        return this instanceof TokenMatcher;
    }
}
