package libs;

import com.fenbemex.activities.BaseActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * The details job ("T_DT") behind the properties dialog: BaseActivity.updateDocumentAsync (the
 * image viewer's properties), the selection menu's properties and RenameTask kind 11 start it.
 * Kind 0 runs on its worker thread: entries off local storage are read afresh from their file
 * system. Kind 1 then opens the properties dialog on the UI thread; extra is the browse
 * controller, or null outside the browser.
 */
public final class DocRefreshRunnable implements Runnable {
    public final BaseActivity activity;
    public final Object extra;
    public final List entries;
    public final byte kind;

    public DocRefreshRunnable(BaseActivity activity, Object extra, List entries, byte kind) {
        this.activity = activity;
        this.extra = extra;
        this.entries = entries;
        this.kind = kind;
    }

    @Override
    public final void run() {
        if (kind == 0) {
            ArrayList fresh = new ArrayList();
            for (Object item : this.entries) {
                if (Thread.currentThread().isInterrupted()) {
                    return;
                }
                FileEntry7 entry = (FileEntry7) item;
                if (!entry.isLocal && entry.getFileSystem() != null) {
                    try {
                        FileEntry7 read = entry.getFileSystem().getEntry(entry.path);
                        if (read != null) {
                            entry = read;
                        }
                    } catch (Throwable e) {
                        AppLogger.errorTagged("DETAILS", StringUtils2.describe(e));
                    }
                }
                fresh.add(entry);
            }
            activity.runOnUiThread(new DocRefreshRunnable(activity, extra, fresh, (byte) 1));
            return;
        }
        activity.showDialog((BrowseDrawerController) extra, (ArrayList) entries);
    }
}
