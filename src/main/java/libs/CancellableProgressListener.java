/*
 * Progress callbacks that check a watched thread and abort through LongReducer.throwInterrupted
 * once it is interrupted. Byte-count progress runs the check in every mode. Path progress runs it
 * only in mode 0; other modes fall back to the inherited handling.
 */
package libs;

import com.fenbemex.ProgressListener;

// Aborts the running operation once the watched thread has been interrupted.
public final class CancellableProgressListener extends ProgressListener {
    public final byte field_mode;
    public final Thread field_thread;

    public CancellableProgressListener(Thread thread, byte mode) {
        this.field_mode = mode;
        this.field_thread = thread;
    }

    @Override
    public final void onProgress(long current, long total) {
        // Both branches run the same check, so the mode does not change how byte-count progress
        // behaves.
        switch (this.field_mode) {
            case (byte) 0:
                if (this.field_thread.isInterrupted()) {
                    LongReducer.throwInterrupted();
                }
                return;
            default:
                if (this.field_thread.isInterrupted()) {
                    LongReducer.throwInterrupted();
                }
                return;
        }
    }

    @Override
    public void onProgressPath(String path, boolean isComplete) {
        switch (this.field_mode) {
            case (byte) 0:
                if (this.field_thread.isInterrupted()) {
                    LongReducer.throwInterrupted();
                }
                return;
            default:
                // Modes other than 0 skip the interruption check for path updates.
                super.onProgressPath(path, isComplete);
                return;
        }
    }
}
