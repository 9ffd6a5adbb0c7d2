package libs;

import android.content.DialogInterface;

import com.fenbemex.activities.PlayerActivity;

public final class DismissHandler implements DialogInterface.OnDismissListener {
	public final int action;
	public final DialogItemClickListener callback;
	public final BrowseDrawerController controller;
	/** The controller's job when the dialog was built: a job started later is this dialog's own. */
	public final WorkerThread previousJob;
	/** Kind 2 of the player's playlist dialog: the player takes the focus back when it closes. */
	public final PlayerActivity player;

	public DismissHandler(int action, DialogItemClickListener callback) {
		this.action = action;
		this.callback = callback;
		this.controller = null;
		this.previousJob = null;
		this.player = null;
	}

	public DismissHandler(PlayerActivity player, OptionDialog playlistDialog, byte action) {
		this.action = action;
		this.callback = null;
		this.controller = null;
		this.previousJob = null;
		this.player = player;
	}

	/** Kinds 0 (new folder dialog) and 1 (new file dialog). */
	public DismissHandler(BrowseDrawerController controller, byte action) {
		this.action = action;
		this.callback = null;
		this.controller = controller;
		this.previousJob = controller.pendingTaskA;
		this.player = null;
	}

	@Override
	public final void onDismiss(DialogInterface dialog) {
		// Actions 0 and 1 stop the creation job that the dialog's OK started, when the dialog is
		// closed (cancel, back) while the job still runs. A close by OK itself (dismissOnOk) hands
		// the job on, and a job that has ended is left alone.
		switch (action) {
			case 0:
			case 1:
				WorkerThread job = controller.pendingTaskA;
				if (job == null || job == previousJob || job.finished || !job.isAlive()) {
					return;
				}
				BaseDialog baseDialog = (BaseDialog) dialog;
				if (baseDialog.dismissOnOk && baseDialog.okButton != null && !baseDialog.okButton.isEnabled()) {
					return;
				}
				job.interrupt();
				break;
			case 2:
				if (player != null) {
					player.focusView.requestFocus();
					return;
				}
				// Target must be a BrowseDrawerController and items a Set, otherwise the casts
				// throw.
				DialogItemClickListener searchListener = callback;
				if (searchListener != null) {
					((BrowseDrawerController) searchListener.target).updateSelectionAll((java.util.Set) searchListener.items);
					break;
				} else {
					return;
				}
		}
	}
}
