package libs;

public final class QueueFilter extends TypeProbe implements FileActionListener {
	public final FileListLoader owner;
	public final boolean clearResults;

	public QueueFilter(FileListLoader owner2, boolean clear2) {
		owner = owner2;
		clearResults = clear2;
	}

	@Override
	public final boolean isVpType(FileEntry7 item) {
		FileListLoader fileSetLoader = owner;
		if (ThreadUtils.isInterrupted(fileSetLoader.thread)) {
			return true;
		}
		fileSetLoader.processEntry(item, clearResults);
		return false;
	}

	/** A file that the search walk found goes into the listing as a listed child does. */
	@Override
	public final void onSelect(FileEntry7 file) {
		isVpType(file);
	}

	@Override
	public final void openFolder(FileEntry7 file) {
	}
}
