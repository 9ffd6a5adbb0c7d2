package libs;

/**
 * Runs a confirmed selection action on the UI thread (DeleteConfirmTask): kind 0 performs the
 * bar's menu action on the grid's selection.
 */
public final class SaveRunnable implements Runnable {
	public final ActionBarController controller;
	public final int action;
	public final BrowseGridView holder;
	public final byte kind;

	public SaveRunnable(ActionBarController controller, int action, BrowseGridView holder, byte kind) {
		this.controller = controller;
		this.action = action;
		this.holder = holder;
		this.kind = kind;
	}

	@Override
	public final void run() {
		controller.performSelectionAction(action, holder, false);
	}
}
