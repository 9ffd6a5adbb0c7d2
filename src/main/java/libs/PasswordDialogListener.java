package libs;

import android.view.View;

import com.fenbemex.activities.BrowseActivity;

/**
 * Close (kind 0) and cancel (kind 1) of the key dialog that guards a locked folder: the folder
 * stays unopened, so the grid stops showing that it is loading.
 */
public final class PasswordDialogListener implements View.OnClickListener {
	public final BrowseActivity activity;
	public final BrowseGridView grid;
	public final String path;
	public final byte kind;

	public PasswordDialogListener(BrowseActivity activity, BrowseGridView grid, String path, byte kind) {
		this.activity = activity;
		this.grid = grid;
		this.path = path;
		this.kind = kind;
	}

	@Override
	public final void onClick(View view) {
		grid.setEmptyVisible(false);
	}
}
