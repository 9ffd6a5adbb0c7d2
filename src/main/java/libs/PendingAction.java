package libs;

/**
 * A deferred piece of work that ActionRunnable2 (kind 6) runs on the thread it is posted to; a
 * failure is dropped there.
 */
public interface PendingAction {
    void perform() throws Exception;
}
