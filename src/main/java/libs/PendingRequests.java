package libs;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.locks.ReentrantReadWriteLock;

/** The requests of one connection that wait for a response, keyed by message id. */
public final class PendingRequests {
    public final ReentrantReadWriteLock lock = new ReentrantReadWriteLock();
    public final Map<Long, PendingRequest> map = new HashMap<>();

    public PendingRequest get(Long messageId) {
        this.lock.readLock().lock();
        try {
            return this.map.get(messageId);
        } finally {
            this.lock.readLock().unlock();
        }
    }
}
