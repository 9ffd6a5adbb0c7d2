/*
 * Adds the running progress of a job to a shared counter, and stops the job once its thread is
 * interrupted.
 */
package libs;

import com.fenbemex.ProgressListener;

public final class ThreadProgressListener extends ProgressListener {
    public final Thread thread;
    public final PreferenceHost counter;
    public final long offset;

    public ThreadProgressListener(Thread thread2, PreferenceHost jobCounter, long offset2) {
        this.thread = thread2;
        this.counter = jobCounter;
        this.offset = offset2;
    }

    @Override
    public final void onProgress(long cur, long max) {
        if (!ThreadUtils.isInterrupted(this.thread)) {
            // Each callback adds cur plus offset, so totals build up: with offset 100, calls with
            // cur 5 and 10 add 215.
            this.counter.total = this.counter.total + (cur + this.offset);
            return;
        }
        // Reached only when interrupted; it raises the interruption so the job unwinds.
        LongReducer.throwInterrupted();
    }
}
