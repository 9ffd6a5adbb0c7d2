package libs;

import java.util.Set;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * Runs the registry's file-operation jobs on a fixed number of threads (the registry's pool size),
 * queueing the rest. A job's future leaves the registry's future set once it has run, so the set
 * holds only queued and running jobs.
 */
public final class JobExecutor extends ThreadPoolExecutor {
    public final Registry registry;

    public JobExecutor(Registry registry) {
        super(Math.max(1, registry.state), Math.max(1, registry.state), 60L, TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>());
        this.registry = registry;
    }

    @Override
    protected void afterExecute(Runnable task, Throwable thrown) {
        super.afterExecute(task, thrown);
        Set futures = (Set) registry.futures;
        synchronized (futures) {
            futures.remove(task);
        }
    }
}
