package libs;

/**
 * A latch that one thread releases and others wait on for a bounded time (ErrorPoster kind 11
 * waits 200 ms while it is not released yet).
 */
public class ReleaseTarget {
    public volatile boolean released;

    public synchronized void release() {
        released = true;
        notifyAll();
    }

    /** Waits up to ms milliseconds unless already released; an interrupt ends the wait. */
    public synchronized void waitFor(long ms) {
        if (released) {
            return;
        }
        try {
            wait(ms);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }
}
