package libs;

import com.fenbemex.activities.BaseActivity;

import java.util.ArrayList;

/**
 * Opens the properties dialog for a list of entries (RenameTask kind 11, the selection menu's
 * properties). Kind 0 runs on a worker thread ("T_DT"): entries whose details were not read yet
 * are read again from their file system; then kind 1 shows the dialog on the UI thread.
 */
public final class ListTask implements Runnable {
    public final BaseActivity activity;
    public final BrowseDrawerController host;
    public final ArrayList list;
    public final byte kind;

    public ListTask(BaseActivity activity, BrowseDrawerController host, ArrayList list, byte kind) {
        this.activity = activity;
        this.host = host;
        this.list = list;
        this.kind = kind;
    }

    @Override
    public final void run() {
        if (kind == 0) {
            ArrayList entries = new ArrayList();
            for (Object item : list) {
                FileEntry7 entry = (FileEntry7) item;
                if (!entry.isLocal && entry.getFileSystem() != null) {
                    try {
                        FileEntry7 fresh = entry.getFileSystem().getEntry(entry.path);
                        if (fresh != null) {
                            entry = fresh;
                        }
                    } catch (Throwable e) {
                        AppLogger.errorTagged("ListTask", StringUtils2.describe(e));
                    }
                }
                entries.add(entry);
            }
            activity.runOnUiThread(new ListTask(activity, host, entries, (byte) 1));
            return;
        }
        activity.showDialog(host, list);
    }
}
