package libs;

/**
 * Told when a runnable that DispatchTask (kind 0) wraps has ended, whether it returned or threw.
 */
public interface RunTracker {
    void finish();
}
