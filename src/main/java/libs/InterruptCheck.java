package libs;

import java.util.concurrent.Callable;

/**
 * Asked by a long native job (the chromaprint add-on) between steps: true once the worker thread
 * has been interrupted, so the job stops early.
 */
public final class InterruptCheck implements Callable<Boolean> {
    public final Thread thread;

    public InterruptCheck(Thread thread) {
        this.thread = thread;
    }

    @Override
    public Boolean call() {
        return thread.isInterrupted();
    }
}
