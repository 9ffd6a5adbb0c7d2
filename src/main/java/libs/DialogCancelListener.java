package libs;

import android.view.View;

/**
 * The cancel button of a controller dialog (kind 1: the key prompt of an encrypted entry): stops
 * the controller's pending job if one was started while the dialog was up and still runs.
 */
public final class DialogCancelListener implements View.OnClickListener {
    public final BrowseDrawerController controller;
    public final byte kind;
    /** The controller's job when the dialog was built: a job started later is this dialog's own. */
    public final WorkerThread previousJob;

    public DialogCancelListener(BrowseDrawerController controller, byte kind) {
        this.controller = controller;
        this.kind = kind;
        this.previousJob = controller.pendingTaskA;
    }

    @Override
    public void onClick(View view) {
        WorkerThread job = controller.pendingTaskA;
        if (job != null && job != previousJob && !job.finished && job.isAlive()) {
            job.interrupt();
        }
    }
}
