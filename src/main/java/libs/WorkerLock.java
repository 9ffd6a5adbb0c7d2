package libs;

/**
 * The pause switch of the image decoder's workers (held by the image cache, UsbStorageHelper kind
 * 5). While paused is set, as it is while the image viewer is in the background, workers wait on
 * lock; clearing it and notifying lock lets them go on. exitEarly makes running loads give up.
 */
public final class WorkerLock {
    public final Object lock = new Object();
    public volatile boolean paused;
    public volatile boolean exitEarly;

    /** Waiting workers are woken when the pause ends, so they see the new value at once. */
    public void setPaused(boolean paused) {
        this.paused = paused;
        if (!paused) {
            synchronized (this.lock) {
                this.lock.notifyAll();
            }
        }
    }
}
