package libs;

import android.view.View;
import android.widget.EditText;

import com.fenbemex.activities.BrowseActivity;

/**
 * OK of the browse screen's key dialog: checks the typed key, or stores it as the new key in
 * confirm mode, through BrowseActivity.confirmKey. An accepted finger (AlertDialogBuilder) runs
 * the same check, which then passes without the key.
 */
public final class PasswordTextListener implements View.OnClickListener, AlertDialogBuilder.Callback {
	public final EditText keyField;
	public final BrowseActivity activity;
	public final String path;
	public final MessageDialog dialog;
	public final AlertDialogBuilder pane;
	public final BrowseGridView grid;
	public final boolean confirmMode;

	public PasswordTextListener(EditText keyField, BrowseActivity activity, String path, MessageDialog dialog,
			AlertDialogBuilder pane, BrowseGridView grid, boolean confirmMode) {
		this.keyField = keyField;
		this.activity = activity;
		this.path = path;
		this.dialog = dialog;
		this.pane = pane;
		this.grid = grid;
		this.confirmMode = confirmMode;
	}

	@Override
	public final void onClick(View view) {
		BrowseActivity.confirmKey(keyField, activity, path, dialog, pane, grid, confirmMode);
	}

	@Override
	public final void dispatch() {
		BrowseActivity.confirmKey(keyField, activity, path, dialog, pane, grid, confirmMode);
	}
}
