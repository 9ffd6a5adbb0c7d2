package libs;

import com.fenbemex.activities.SQLiteEditorActivity;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Reports the end of the SQLite editor's commit (DispatchRunnable3 kind 7) on the UI thread: the
 * result goes to onImportFinished, and flag closes the screen after a success; a screen left open
 * opens the database again. Kind 1 comes from the path where even logging the failure failed; a
 * missing result counts as a failure.
 */
public final class SaveResultTask implements Runnable {
    public final SQLiteEditorActivity activity;
    public final AtomicBoolean result;
    public final boolean flag;
    public final byte kind;

    public SaveResultTask(SQLiteEditorActivity activity, AtomicBoolean result, boolean flag, byte kind) {
        this.activity = activity;
        this.result = result;
        this.flag = flag;
        this.kind = kind;
    }

    @Override
    public final void run() {
        activity.onImportFinished(result != null ? result : new AtomicBoolean(false), flag);
        // The commit closed the database to copy it: a screen left open reads it again.
        if (!activity.isFinishing()) {
            activity.openDatabase();
            activity.reloadTable();
        }
    }
}
