package libs;

import java.util.ArrayList;

/**
 * Adds the files of one storage volume that the media store does not index (a USB volume,
 * CallerInfo type 4) to the recent-files list: its whole tree is walked through the volume's own
 * file system, and files with content are kept, until the shared list holds 599 files, the size
 * the media store query stops at.
 */
public final class MediaListTask extends TypeProbe implements VarargsPredicate {
    public final ArrayList files;

    public MediaListTask(ArrayList files) {
        this.files = files;
    }

    /** args[0]: the CallerInfo of the volume. */
    @Override
    public boolean test(Object... args) {
        String root = ((CallerInfo) args[0]).path;
        try {
            EncryptionChecker.get(root).listEntries(root, this);
        } catch (Throwable t) {
            AppLogger.error("MediaHelper", "RECENT", StringUtils2.describe(t));
        }
        return true;
    }

    @Override
    public boolean isVpType(FileEntry7 entry) {
        if (ThreadUtils.isInterrupted(Thread.currentThread())) {
            return true;
        }
        if (entry.isDirectory) {
            // the folder's own listing; true from it (a full list) ends this one too
            return entry.getFileSystem().listEntries(entry.path, this) != null;
        }
        synchronized (files) {
            if (files.size() >= 599) {
                return true;
            }
            if (entry.size > 0L) {
                files.add(entry);
            }
        }
        return false;
    }
}
