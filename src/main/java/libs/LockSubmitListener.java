package libs;

import android.widget.EditText;

/**
 * Runs a key dialog's OK action once the fingerprint row accepts a finger, as if the key had been
 * typed (AlertDialogBuilder.successCallback); the OK listener sees the key field as its view.
 */
public final class LockSubmitListener implements AlertDialogBuilder.Callback {
	public final EditText keyField;
	public final BaseDialog dialog;
	public final byte kind;

	public LockSubmitListener(EditText keyField, BaseDialog dialog, byte kind) {
		this.keyField = keyField;
		this.dialog = dialog;
		this.kind = kind;
	}

	@Override
	public final void dispatch() {
		if (dialog.okListener != null) {
			dialog.okListener.onClick(keyField);
		}
	}
}
