/*
 * Click handler whose behavior is fixed by a mode byte: every mode disables the clicked view, and
 * any mode other than 0 or 1 also stops the TaskRunner work.
 */
package libs;

import android.view.View;

import com.fenbemex.activities.BrowseActivity;

public final class ActionClickListener2 implements View.OnClickListener {
    public final byte mode;

    public ActionClickListener2(byte mode) {
        this.mode = mode;
    }

    @Override
    public final void onClick(View view) {
        switch (mode) {
            case 0: {
                // reads the shared thread group; the value itself is not used
                ThreadGroup group = BrowseActivity.browseThreads;
                view.setEnabled(false);
                return;
            }
            case 1:
                view.setEnabled(false);
                return;
            default:
                view.setEnabled(false);
                // Interrupts the worker only if one is set, but raises TaskRunner.cancelled in
                // every case, even with no worker.
                InterruptibleThread worker = TaskRunner.worker;
                if (worker != null) {
                    worker.interrupt();
                }
                TaskRunner.cancelled = true;
                return;
        }
    }
}
