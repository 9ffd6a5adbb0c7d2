package libs;

import com.fenbemex.beta.R;

/**
 * Sets the owner (owner true) or the group of the info dialog's entry to id through root (thread
 * "SOG"); with both checked the other one is set to the same id, with recursive a folder's
 * content as well. The entry is then read again and its page refilled.
 */
public final class ItemActionTask implements Runnable {
	public final InfoDialog dialog;
	public final boolean recursive;
	public final boolean owner;
	public final int id;
	public final boolean both;
	public final FileEntry7 entry;
	public final int position;
	public final int viewId;

	public ItemActionTask(InfoDialog dialog, boolean recursive, boolean owner, int id, boolean both, FileEntry7 entry, int position, int viewId) {
		this.dialog = dialog;
		this.recursive = recursive;
		this.owner = owner;
		this.id = id;
		this.both = both;
		this.entry = entry;
		this.position = position;
		this.viewId = viewId;
	}

	@Override
	public void run() {
		RootAccess root = RootAccess.getInstance();
		boolean done;
		if (both) {
			done = root.chownFile(entry.path, recursive, id, id);
		} else if (owner) {
			done = root.chownUser(entry.path, id, recursive);
		} else {
			done = root.chownGroup(entry.path, id, recursive);
		}
		FileEntry7 updated = null;
		if (done) {
			try {
				updated = entry.getFileSystem().getEntry(entry.path);
			} catch (Throwable e) {
				AppLogger.errorTagged("InfoDialog", StringUtils2.stackTrace(e));
			}
		}
		final boolean ok = done;
		final FileEntry7 fresh = updated;
		dialog.activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (!ok) {
					ToastUtils.show(R.string.failed);
					return;
				}
				if (fresh != null) {
					if (position >= 0 && position < dialog.adapter.items.size()) {
						dialog.adapter.items.set(position, fresh);
					}
					if (dialog.pageIndex == position) {
						dialog.currentEntry = fresh;
					}
				}
				dialog.uiHandler.post(dialog.delayedRefresh);
				ToastUtils.show(R.string.done);
			}
		});
	}
}
