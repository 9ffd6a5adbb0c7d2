/*
 * Creates each thread as a WorkerThread carrying the factory's name, with the daemon flag fixed at
 * construction, so daemon threads do not keep the JVM running.
 */
package libs;

import java.util.concurrent.ThreadFactory;

public final class NamedThreadFactory2 implements ThreadFactory {
    public final boolean daemon;
    public final String name;

    public NamedThreadFactory2(String name, boolean daemon) {
        this.name = name;
        this.daemon = daemon;
    }

    @Override
    public final Thread newThread(Runnable runnable) {
        Thread workerThread = new WorkerThread(runnable, this.name);
        workerThread.setDaemon(this.daemon);
        return workerThread;
    }
}
