package libs;

import java.util.ArrayList;
import java.util.Collection;

/** Runs one task for each item of a collection, each on its own thread, and waits for them all. */
public final class TaskPool {
    private TaskPool() {
    }

    public static void execute(Collection items, VarargsPredicate task) {
        ArrayList<Thread> threads = new ArrayList<>();
        for (Object item : items) {
            Thread thread = new Thread(() -> task.test(item), "TaskPool");
            threads.add(thread);
            thread.start();
        }
        for (Thread thread : threads) {
            try {
                thread.join();
            } catch (InterruptedException e) {
                // the caller's interruption stops the wait; the tasks end on their own
                Thread.currentThread().interrupt();
                return;
            }
        }
    }
}
