/*
 * Runs a subclass's run on a named background thread; later start2 calls do nothing while thread
 * is set.
 */
package libs;

public abstract class ThreadCore implements Runnable {
    public Thread thread = null;

    public final void start2() {
        if (this.thread == null) {
            this.thread = new Thread(this, "Cyber.ThreadCore");
            this.thread.start();
        }
    }
}
