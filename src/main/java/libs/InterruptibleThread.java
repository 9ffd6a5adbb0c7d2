/*
 * A thread whose interrupt also sets a volatile flag and cancels pending, so isInterrupted stays
 * true even after the platform status is cleared. start records that it was called. run calls
 * ViewUtils.onThreadStart, resets the flag, runs the target and sets finished in a finally block.
 */
package libs;

public class InterruptibleThread extends Thread {

    public static final int NONE = 0;
    public final CancelableSignal pending = new CancelableSignal();
    public volatile boolean interruptFlag;
    public boolean started;
    /** Set once run has returned. */
    public volatile boolean finished;

    public InterruptibleThread() {
    }

    public InterruptibleThread(Runnable runnable) {
        super(runnable);
    }

    public InterruptibleThread(Runnable runnable, String string) {
        super(runnable, string);
    }

    public InterruptibleThread(ThreadGroup threadGroup, Runnable runnable, String string) {
        super(threadGroup, runnable, string);
    }

    @Override
    public void interrupt() {
        interruptFlag = true;
        pending.cancel();
        super.interrupt();
    }

    @Override
    public final boolean isInterrupted() {
        return interruptFlag || super.isInterrupted();
    }

    @Override
    public void run() {
        ViewUtils.onThreadStart();
        // An interrupt made before run begins is dropped from the flag here, while pending stays
        // cancelled.
        interruptFlag = false;
        try {
            super.run();
        } finally {
            finished = true;
        }
    }

    @Override
    public synchronized void start() {
        started = true;
        super.start();
    }

}
