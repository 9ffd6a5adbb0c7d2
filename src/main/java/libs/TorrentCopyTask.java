package libs;

import com.fenbemex.activities.BrowseActivity;

/**
 * A .torrent file sent to the browse screen for copying (extra_copy_to): finds its entry off the
 * UI thread, then shows the torrent's file list (BrowseActivity.showInfo), where the files to copy
 * are picked. BrowseActivity passes kind 2.
 */
public final class TorrentCopyTask implements Runnable {
	public final BrowseActivity activity;
	public final String path;
	public final byte kind;

	public TorrentCopyTask(BrowseActivity activity, String path, byte kind) {
		this.activity = activity;
		this.path = path;
		this.kind = kind;
	}

	@Override
	public final void run() {
		FileEntry7 found = null;
		try {
			found = AppUtils3.findEntry(path);
			if (found == null) {
				found = FileEntry7.create(path, "", EncryptionChecker.get(path), false);
			}
		} catch (Throwable th) {
			AppLogger.errorFormat("BROWSE", "TORRENT", StringUtils2.stackTrace(th));
		}
		if (found == null) {
			activity.runOnUiThread(new ToastRunnable(activity, (byte) 3));
			return;
		}
		final FileEntry7 entry = found;
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (!activity.isFinishing()) {
					activity.showInfo(entry);
				}
			}
		});
	}
}
