/*
 * Dialog cancel listener whose callback does nothing, so cancelling triggers no extra action.
 */
package libs;

import android.content.DialogInterface;

public final class NoOpCancelListener implements DialogInterface.OnCancelListener {
    @Override // android.content.DialogInterface.OnCancelListener
    public final void onCancel(DialogInterface anInterface) {
    }
}
