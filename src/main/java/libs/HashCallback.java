package libs;

import android.app.Dialog;

/**
 * Runs once a key store was opened with the password typed into a dialog (DialogClickHandler2 kind
 * 9): kind 8 closes that dialog.
 */
public final class HashCallback implements Runnable {
    public final Dialog dialog;
    public final byte kind;

    public HashCallback(Dialog dialog, byte kind) {
        this.dialog = dialog;
        this.kind = kind;
    }

    @Override
    public void run() {
        dialog.dismiss();
    }
}
