package libs;

import com.fenbemex.AppImpl;

/**
 * Writes the drawer's recent-folder history (BrowseDrawerController.bookmarkEntries) to the
 * database as section 8, which the next BrowseDrawerController loads back. notify reloads that
 * section and tells its listeners. BrowseActivity names it SaveStateTask.
 */
public final class HistorySaveTask implements Runnable {
	public final BrowseDrawerController controller;
	public final boolean notify;

	public HistorySaveTask(BrowseDrawerController controller, boolean notify) {
		this.controller = controller;
		this.notify = notify;
	}

	@Override
	public final void run() {
		try {
			java.util.LinkedHashSet entries;
			synchronized (controller.bookmarkEntries) {
				entries = new java.util.LinkedHashSet(controller.bookmarkEntries);
			}
			AppImpl.zipHelper.addFileEntries(entries, notify);
		} catch (Throwable th) {
			AppLogger.errorFormat("BROWSE", "HISTORY", StringUtils2.stackTrace(th));
		}
	}
}
