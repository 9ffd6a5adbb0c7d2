package libs;

import android.view.View;

import com.fenbemex.activities.BrowseActivity;

/**
 * Close (kind 0) and cancel (kind 1) of the key dialog that guards a locked folder: close leaves
 * the folder unopened and resets the grid (BrowseActivity.resetGrid); cancel browses the path
 * again (BrowseActivity.browseLocked), which opens it without a key when none was ever set.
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
		if (kind == 0) {
			activity.resetGrid(grid);
		} else {
			activity.browseLocked(grid, path);
		}
	}
}
