package libs;

import android.content.DialogInterface;

/**
 * A dismiss listener with nothing to do: set on a dialog, it replaces any listener set before.
 */
public final class EmptyDismissListener implements DialogInterface.OnDismissListener {
    public final byte kind;

    public EmptyDismissListener(byte kind) {
        this.kind = kind;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
    }
}
