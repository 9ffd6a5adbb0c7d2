package libs;

public final class QueueFilter extends TypeProbe {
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
}
