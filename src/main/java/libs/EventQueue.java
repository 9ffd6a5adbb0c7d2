package libs;

import java.util.ArrayDeque;

/**
 * A first-in first-out queue of tasks run one after another on the transport's executor: the
 * work of one connection keeps its order without holding a thread while idle.
 */
public final class EventQueue {
    public final ArrayDeque<Runnable> tasks = new ArrayDeque<>();
    public boolean running;
    public boolean active = true;
    public java.util.concurrent.ExecutorService executor;

    public void submit(java.util.concurrent.ExecutorService executor, Runnable task) {
        synchronized (this) {
            this.executor = executor;
            tasks.add(task);
            if (running || !active) {
                return;
            }
            running = true;
        }
        executor.execute(this::drain);
    }

    /** An inactive queue keeps its tasks until it is made active again. */
    public void setActive(boolean active) {
        synchronized (this) {
            this.active = active;
            if (!active || running || tasks.isEmpty() || executor == null) {
                return;
            }
            running = true;
        }
        executor.execute(this::drain);
    }

    private void drain() {
        while (true) {
            Runnable next;
            synchronized (this) {
                next = active ? tasks.poll() : null;
                if (next == null) {
                    running = false;
                    return;
                }
            }
            try {
                next.run();
            } catch (Throwable e) {
                LimbOps.log(3, "Queued task failed", e);
            }
        }
    }
}
