/*
 * Progress listener whose behaviour depends on mode. Mode 1 turns a TaskRunner cancellation into
 * an interruption, modes 0 and 2 drop progress updates, and every other case defers to
 * ProgressListener.
 */
package libs;

import com.fenbemex.ProgressListener;

public final class ModeProgressListener extends ProgressListener {
    public final byte mode;

    public ModeProgressListener(byte mode) {
        this.mode = mode;
    }

    private final void updateTotals(long curr, long total) {
    }

    private final void updateCounts(long curr, long total) {
    }

    @Override
    public void interrupted() {
        switch (this.mode) {
            case (byte) 1:
                if (TaskRunner.isCancelled()) {
                    LongReducer.throwInterrupted();
                }
                return;
            default:
                super.interrupted();
                return;
        }
    }

    @Override
    public void onProgress(long curr, long total) {
        switch (this.mode) {
            case (byte) 0:
            // Modes 0 and 2 report no progress but still use the base interruption check.
            case (byte) 2:
                return;
            default:
                super.onProgress(curr, total);
                return;
        }
    }
}
