/*
 * Runs one background action at a time on a WorkerThread, optionally under a progress dialog shown
 * on the UI thread. Shared static state ties the methods together: running is the idle flag,
 * worker is the executing thread, dialog is the current dialog and cancelled is the cancel flag.
 * runAction claims the flag and starts the thread, and executeAction runs the task, logs failures
 * with a toast, then frees the flag and dismisses the dialog. setMessage and updateProgress act
 * only while a dialog exists.
 */
package libs;

import android.app.Activity;

import com.fenbemex.beta.R;
import java.util.concurrent.atomic.AtomicBoolean;

public abstract class TaskRunner {
    public static WorkerThread worker;
    // true while no action is running
    public static final AtomicBoolean running = new AtomicBoolean(true);

    public static OperationProgressDialog dialog;
    public static boolean cancelled;

    public static void runAction(int stringId, Activity context, ResultListener task, boolean showDialog, boolean cancellable) {
        if (!running.get()) {
            Logger3.debugTagged("ProgressDialog", "Already shown!");
            return;
        }

        running.set(false);
        // Clearing worker makes isCancelled report false until the new thread records itself.
        worker = null;
        new WorkerThread(() -> executeAction(stringId, context, task, showDialog, cancellable)).start();
    }

    public static void startWaiting(Activity activity, boolean showDialog, boolean isCancelable, ResultListener task) {
        runAction(R.string.waiting, activity, task, showDialog, isCancelable);
    }

    public static boolean isCancelled() {
        WorkerThread current = worker;
        // The cancelled flag counts only while a worker is set, so it has no effect between
        // actions.
        return current != null && (current.isInterrupted() || cancelled);
    }

    public static void showDialog(Activity context, int stringId, boolean isCancelable) {
        // An existing dialog that is still showing is reused, so title and cancelable settings
        // apply only when a new one is made.
        if (dialog == null || !dialog.isShowing()) {
            dialog = new OperationProgressDialog(context);
            dialog.setTitleRes(stringId);
            dialog.setCancelable(isCancelable);
            dialog.show();
            // The task's own result dialog shows over the waiting one.
            dialog.setRunning(false);
        }
        // The cancel listener is replaced on every call, including when the dialog is reused.
        dialog.cancelListener = new ActionClickListener2((byte) 2);
    }

    /** Shows the waiting dialog with the title string, or takes it down when enabled is false. */
    public static void show(Activity activity, int titleRes, boolean enabled) {
        if (!enabled) {
            dismissDialog();
            return;
        }
        // A titleRes of 0 falls back to the waiting string, and the dialog is always cancelable
        // here.
        showDialog(activity, titleRes != 0 ? titleRes : R.string.waiting, true);
    }

    public static void dismissDialog() {
        OperationProgressDialog current = dialog;
        if (current != null) {
            current.dismiss();
            dialog = null;
        }
    }

    public static void executeAction(int stringId, Activity context, ResultListener task, boolean showDialog, boolean isCancelable) {
        // This cast requires executeAction to run on a WorkerThread, as runAction arranges.
        worker = (WorkerThread) Thread.currentThread();
        cancelled = false;
        // The dialog is posted to the UI thread, so the task may start before the dialog exists.
        if (showDialog) context.runOnUiThread(() -> showDialog(context, stringId, isCancelable));

        try {
            task.onResult(new ByteProgressListener(context));
        } catch (Throwable e) {
            Logger3.errorTagged("DLG_ACTION", StringUtils.getStackTraceString(e));
            ToastUtils.show(R.string.failed);
        }

        worker = null;

        // running is set back to true only after worker is cleared, so the next action starts with
        // no stale worker.
        running.set(true);
        context.runOnUiThread(TaskRunner::dismissDialog);
    }

    public static void setMessage(int stringId) {
        OperationProgressDialog current = dialog;
        if (current != null) current.setTitleRes(stringId);
    }

    public static void updateProgress(Activity activity, long progress, long max) {
        // The dialog is read on the UI thread when the posted update runs, so a dialog dismissed
        // first is skipped.
        activity.runOnUiThread(() -> {
            OperationProgressDialog current = dialog;
            if (current != null) current.updateProgress(progress, max);
        });
    }
}
