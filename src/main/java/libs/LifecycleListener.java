package libs;

import com.fenbemex.activities.BrowseActivity;

/**
 * The browse screen's UsbListener, registered while the activity lives: a mounted USB partition
 * becomes a drawer bookmark, one to open is shown in a tab, and reads or removals refresh the
 * drawer and the grids showing local paths. Every call is moved to the UI thread.
 */
public final class LifecycleListener implements UsbListener {
	public final BrowseActivity activity;

	public LifecycleListener(BrowseActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onMounted(final String path, final String label) {
		activity.runOnUiThread(() -> {
			if (activity.drawer != null) {
				// Type 4 marks the bookmark as USB storage.
				activity.drawer.addStorageBookmark(path, 4, label);
			}
		});
	}

	@Override
	public final void onOpen(final String path) {
		activity.runOnUiThread(() -> {
			if (activity.drawer != null) {
				activity.drawer.openPathOrNew(path);
			}
		});
	}

	@Override
	public final void onPartitionsRead() {
		activity.runOnUiThread(() -> {
			if (activity.drawer != null) {
				activity.drawer.refreshDrawerList();
			}
		});
	}

	@Override
	public final void onRemoved(final String path) {
		activity.runOnUiThread(() -> {
			if (activity.drawer != null) {
				activity.drawer.refreshDrawerList();
				activity.drawer.refreshMatching(path, false);
			}
		});
	}
}
