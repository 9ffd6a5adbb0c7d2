package libs;

import com.fenbemex.beta.R;

/**
 * Posted to the UI thread when a permission change over the dialog's entries has finished: the
 * dialog stops its progress and closes, and a failure is told by a toast. modeString is the mode
 * that was asked for.
 */
public final class PermissionResultTask implements Runnable {
    public final PermissionDialog dialog;
    public final boolean success;
    public final String modeString;
    public final byte kind;

    public PermissionResultTask(PermissionDialog dialog, boolean success, String modeString, byte kind) {
        this.dialog = dialog;
        this.success = success;
        this.modeString = modeString;
        this.kind = kind;
    }

    @Override
    public final void run() {
        this.dialog.setRunning(false);
        if (!this.success) {
            ToastUtils.show(R.string.failed);
        }
        this.dialog.dismiss();
    }
}
