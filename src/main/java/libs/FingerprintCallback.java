package libs;

import android.widget.EditText;

/**
 * Runs when the sensor accepted a finger in a key dialog (BrowseDrawerController.showLockDialog):
 * presses the dialog's OK for the user, whose listener then passes the check without a typed key
 * (AlertDialogBuilder.isBiometric).
 */
public final class FingerprintCallback implements AlertDialogBuilder.Callback {
    public final EditText keyInput;
    public final BaseDialog dialog;
    public final byte kind;

    public FingerprintCallback(EditText keyInput, BaseDialog dialog, byte kind) {
        this.keyInput = keyInput;
        this.dialog = dialog;
        this.kind = kind;
    }

    @Override
    public final void dispatch() {
        if (dialog.positiveListener != null) {
            dialog.positiveListener.onClick(keyInput);
        }
    }
}
