/*
 * Relays progress from a copy or archive job to an ActionNames listener and turns cancellation of
 * the job into LongReducer.throwInterrupted at each callback. It remembers the last reported path
 * and whether it was a file. When an entry finishes, its name becomes the target name and that
 * same path is reported again under it.
 */
package libs;

import com.fenbemex.ProgressListener;

public final class FileProgressListener extends ProgressListener {

    public String name;
    public boolean warnOnMissingSink;
    public boolean lastIsFile;
    public final String basePath;
    public final ArchiveJob cancelToken;
    public String currentPath;
    public final ActionNames listener;
    public final boolean recurse;

    public FileProgressListener(ActionNames listener, String name, String basePath, ArchiveJob cancelToken, boolean recurse) {
        this.listener = listener;
        this.basePath = basePath;
        this.cancelToken = cancelToken;
        this.recurse = recurse;
        this.name = name;
        currentPath = basePath;
    }

    @Override
    public final void onProgress(long written, long total) {
        if (!cancelToken.isCancelled()) {
            // The third argument is true only on the first call, because the flag stays set
            // afterwards.
            listener.updateProgress(written, cancelToken, !warnOnMissingSink);
            warnOnMissingSink = true;
            return;
        }
        LongReducer.throwInterrupted();
    }

    @Override
    public final void onProgressFi(FileEntry7 entry) {
        listener.onFileDone(entry);
        name = entry.name;
        onProgressPath(currentPath, lastIsFile);
    }

    @Override
    public final void onProgressPath(String path, boolean isFile) {
        currentPath = path;
        lastIsFile = isFile;
        if (recurse) {
            // Counting against the job happens only in recursive mode, and it happens before the
            // cancel check.
            ActionNames.countItem(cancelToken, isFile);
        }

        if (!cancelToken.isCancelled()) {
            // path relative to the base folder, placed under the current name
            String relativePath = currentPath.substring(basePath.length() + 1);
            String fullPath = currentPath;
            String targetPath = StringUtils2.joinPath(name, relativePath);
            listener.onCopied(fullPath, targetPath, cancelToken);
        } else {
            LongReducer.throwInterrupted();
        }

    }
}
