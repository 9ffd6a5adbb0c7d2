package libs;

import java.util.concurrent.Future;

/**
 * The clean-up of an executor's queued SSH operations (ErrorPoster kind 9): the executor's thread
 * factory, whose name the log lines carry, and the future of the last queued operation, which the
 * clean-up waits for. A null future means nothing is queued.
 */
public final class OperationCleanup {
    public final NamedThreadFactory2 owner;
    public final Future target;

    public OperationCleanup(NamedThreadFactory2 owner, Future target) {
        this.owner = owner;
        this.target = target;
    }
}
