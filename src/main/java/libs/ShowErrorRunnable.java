/*
 * Shows one short toast for a failed operation: aborted, target already exists, or a generic
 * failure. Mode 0 falls through to the same checks that every other mode runs, so the message
 * depends only on the stored error.
 */
package libs;

import android.app.Activity;
import android.content.Context;

import com.fenbemex.beta.R;
import exceptions.AlreadyExistsException;

public final class ShowErrorRunnable implements Runnable {
    public final byte mode;
    public final Throwable error;
    public final Activity activity;


    @Override
    public final void run() {
        switch (this.mode) {
            default: {

                // The abort check runs first, so an error that is both aborted and an
                // AlreadyExistsException is reported as aborted.
                if (ThreadUtils.isAborted((Throwable)this.error)) {
                    ToastUtils.show((Context)this.activity, (int)R.string.operation_aborted, (int)0, (boolean)false);
                    return;
                }
                if (this.error instanceof AlreadyExistsException) {
                    ToastUtils.show((Context)this.activity, (int)R.string.folder_exists, (int)0, (boolean)false);
                    return;
                }
                ToastUtils.show(this.activity, R.string.failed, 0, false);
                return;
            }
            // Case 0 has no body and leaves the switch, then runs the identical checks below.
            case 0:

        }
        if (ThreadUtils.isAborted((Throwable)this.error)) {
            ToastUtils.show((Context)this.activity, (int)R.string.operation_aborted, (int)0, (boolean)false);
            return;
        }
        if (this.error instanceof AlreadyExistsException) {
            ToastUtils.show((Context)this.activity, (int)R.string.folder_exists, (int)0, (boolean)false);
            return;
        }
        ToastUtils.show(this.activity, R.string.failed, 0, false);
    }

    public ShowErrorRunnable(Throwable throwable, Activity activity, byte by) {

        this.mode = by;
        this.error = throwable;
        this.activity = activity;
    }
}
