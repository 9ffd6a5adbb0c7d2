/*
 * Runnable that confirms an action with the user and then posts an ActionTask4 for the chosen mode
 * and holder to the activity's UI thread. Nothing happens in restricted mode.
 */
package libs;

import com.fenbemex.AppImpl;
import com.fenbemex.beta.R;

public final class DeleteConfirmTask implements Runnable {
	public final ActionBarController controller;
	public final int action;
	public final int mode;
	public final BrowseGridView holder;

	public DeleteConfirmTask(ActionBarController controller, int action, int mode, BrowseGridView holder) {
		this.controller = controller;
		this.action = action;
		this.mode = mode;
		this.holder = holder;
	}

	@Override
	public final void run() {
		ActionBarController controller = this.controller;
		BrowseDrawerController host = controller.activityHost;
		// Nothing runs in restricted mode.
		if (!AppImpl.restrictedMode) {
			boolean rem_key = Boolean.parseBoolean(AppImpl.storage.getString("FAST_TASK_REMEMBER", "false"));
			// The checks short-circuit. The delete action or a stored FAST_TASK_REMEMBER of true
			// skips the dialog, so confirm is called only when both of those fail.
			if (this.action == R.string.delete || rem_key || MessageDialog.confirm(
					host.activity, ResourceStrings.get(this.action), ResourceStrings.get(R.string.are_you_sure),
					ResourceStrings.get(R.string.yes), ResourceStrings.get(R.string.no), "FAST_TASK_REMEMBER")) {
				host.activity.runOnUiThread(new ActionTask4(controller, this.mode, this.holder, (byte) 0));
			}
		}
	}
}
