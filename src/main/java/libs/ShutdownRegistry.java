package libs;

import java.util.ArrayList;

/**
 * Owner of server resources: the clean-up tasks queued on it run, last added first, when it shuts
 * down (instead of from a JVM shutdown hook).
 */
public final class ShutdownRegistry {
    public final ArrayList<Runnable> tasks = new ArrayList<>();

    public void shutdown() {
        ArrayList<Runnable> pending;
        synchronized (tasks) {
            pending = new ArrayList<>(tasks);
            tasks.clear();
        }
        for (int i = pending.size() - 1; i >= 0; i--) {
            try {
                pending.get(i).run();
            } catch (Throwable e) {
                LimbOps.log(3, "Shutdown task failed", e);
            }
        }
    }
}
