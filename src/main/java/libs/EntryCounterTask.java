/*
 * Acts as a scan visitor for DLNA browsing, and every visit returns false. Each call first checks
 * the given thread for interruption, then bumps a counter shared through a one-element array.
 * Folders go into the server's folderPaths map and are added to the listener as containers. Other
 * entries are added only when server.toItem returns an item.
 */
package libs;

// Numbers every visited entry. Folders are registered under "<prefix>$<count>",
// other entries are converted to items and handed to the listener.
public final class EntryCounterTask extends TypeProbe {

	public final Thread thread;
	public final int[] counter;
	public final String prefix;
	public final BrowseNode listener;
	public final DlnaBrowseHandler owner;

	public EntryCounterTask(DlnaBrowseHandler owner, Thread thread, int[] counter, String prefix, BrowseNode listener) {
		super();
		this.owner = owner;
		this.thread = thread;
		this.counter = counter;
		this.prefix = prefix;
		this.listener = listener;
	}

	@Override
	public final boolean isNotPreviewScanVisitor() {
		return false;
	}

	@Override
	public final boolean isVpType(FileEntry7 fEnry) {
		DlnaServer server = owner.server;
		// This tests the thread passed to the constructor, which need not be the one running the
		// visit.
		if (thread.isInterrupted()) {
			LongReducer.throwInterrupted();
			return false;
		}
		// The array keeps the count across calls. On the third visit count[0] becomes 3, so a
		// folder gets key prefix+"$3" and container id "3".
		int[] count = counter;
		count[0] = count[0] + 1;
		if (fEnry.isDirectory) {
			StringBuilder sb = new StringBuilder();
			sb.append(prefix);
			sb.append("$");
			sb.append(count[0]);
			String key = sb.toString();
			server.folderPaths.put(key, fEnry.path);
			listener.addContainer(fEnry.getName(), "" + counter[0]);
		} else {
			SortableItem item = server.toItem(fEnry);
			if (item != null) {
				listener.addItem(item, server.baseUrl);
			}
		}
		return false;
	}
}
