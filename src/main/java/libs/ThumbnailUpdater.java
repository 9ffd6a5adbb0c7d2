package libs;

import android.graphics.Point;

import com.fenbemex.AppImpl;

import java.io.File;

/**
 * The two steps of the media index (DataLoader) for one grid item. update reads a local folder's
 * content: childCounts (x folders, y files), size, their sum (the row subtitle's count, as
 * FileStateTracker counts), and dirSize, the sum of its files (the details line);
 * pendingTask marks the folder while it is read. decode asks the thumbnail loader for the
 * entry's thumbnail, which it shows at once when it is in memory (true) or else queues.
 */
public final class ThumbnailUpdater {
    public static void update(FileEntry7 folder, Object task, boolean canLoad, boolean recount) {
        if (!canLoad || !folder.isLocal || (!recount && folder.childCounts != null)) {
            return;
        }
        folder.pendingTask = task;
        try {
            File[] children = new File(folder.path).listFiles();
            if (children == null) {
                return;
            }
            int folders = 0;
            int files = 0;
            long size = 0L;
            for (File child : children) {
                if (child.isDirectory()) {
                    folders++;
                } else {
                    files++;
                    size += child.length();
                }
            }
            folder.childCounts = new Point(folders, files);
            folder.size = folders + files;
            folder.dirSize = size;
        } finally {
            folder.pendingTask = null;
        }
    }

    public static boolean decode(FileEntry7 entry, GridItemView item, TypedHelper viewer, boolean showSizes, boolean full, boolean showThumbs) throws InterruptedException {
        if (Thread.interrupted()) {
            throw new InterruptedException();
        }
        if (!showThumbs || item.getThumbTag() <= 0) {
            return false;
        }
        return AppImpl.secondaryReporter.loader.requestThumbnail(item, entry.path, entry, entry.category, null, false);
    }
}
