/*
 * Relays callbacks from a running copy to ActionNames, with the shared ArchiveJob carrying the
 * cancel flag, item counts and a running offset. Byte progress goes to updateProgress. Each path
 * about to be copied is mapped back to a source entry and given a resolved target path. Each
 * finished file becomes a new target-side entry passed to onFileDone. onProgress and
 * onProgressPath check cancellation first and end the copy through LongReducer.throwInterrupted.
 */
package libs;

import com.fenbemex.ProgressListener;

// Forwards copy progress to the owning operation and builds the entries for
// copied paths relative to the source entry.
public final class CopyProgressListener extends ProgressListener {

	public final ActionNames owner;

	public final ArchiveJob state;

	public final long baseOffset;

	public final FileEntry7 source;

	public final String basePath;

	public final AbstractFileSystem sourceRoot;

	public final AbstractFileSystem targetRoot;

	public final int taskId;

	public CopyProgressListener(ActionNames owner, ArchiveJob state, long baseOffset, FileEntry7 source, String basePath, AbstractFileSystem sourceRoot, AbstractFileSystem targetRoot,
			int taskId) {
		super();
		this.owner = owner;
		this.state = state;
		this.baseOffset = baseOffset;
		this.source = source;
		this.basePath = basePath;
		this.sourceRoot = sourceRoot;
		this.targetRoot = targetRoot;
		this.taskId = taskId;
	}

	@Override
	public final void onProgress(long doneBytes, long totalBytes) {
		if (!state.isCancelled()) {
			// The offset is adjusted only while it still equals baseOffset, by totalBytes minus
			// the source length: offset 1000, total 5000 and source length 4000 give 2000.
			if (state.offset == baseOffset) {
				state.offset = (totalBytes - source.length) + state.offset;
			}
			owner.updateProgress(doneBytes, state, false);
		} else {
			LongReducer.throwInterrupted();
		}
	}

	@Override
	public final void onProgressDone(String targetPath, boolean isFolder, long size, long total) {
		// The new entry gets the reported total as its length, and finishTask runs before the file
		// system marks it modified with size.
		FileEntry7 newFile = FileEntry7.create(targetPath, "", targetRoot, isFolder);
		newFile.length = total;
		ActionNames.finishTask(taskId, state, -1, true);
		newFile.getFileSystem().markModified(newFile, size, false, false);
		owner.onFileDone(newFile);
	}

	@Override
	public final void onProgressFi(FileEntry7 f) {
		owner.onFileDone(f);
	}

	@Override
	public final String onProgressPath(String destPath, boolean isFolder, long size, long total) {
		if (state.isCancelled()) {
			LongReducer.throwInterrupted();
			return null;
		}
		// destPath must start with basePath; the remainder is joined onto the source path. For
		// example, "/dst/a/b.txt" with basePath "/dst" gives "/a/b.txt".
		String rel = destPath.substring(basePath.length());
		FileEntry7 dest = FileEntry7.create(StringUtils2.joinPath(source.path, rel), "", sourceRoot, isFolder);
		dest.setSize(size);
		dest.length = total;
		// Only files get their target resolved through owner into a PathHolder. An empty result is
		// returned at once, skipping countItem and onCopied.
		if (!isFolder) {
			PathHolder holder = new PathHolder();
			owner.resolveTarget(dest, destPath, state, holder);
			destPath = holder.path;
			if (StringUtils2.isEmpty(destPath)) {
				return destPath;
			}
		}
		ActionNames.countItem(state, isFolder);
		owner.onCopied(dest.path, destPath, state);
		return destPath;
	}
}
