package libs;

import android.app.Activity;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Rebuilds the default bookmark and storage rows of the database off the UI thread
 * (UriDatabase.refreshAll): run on a plain worker, execute under the waiting dialog.
 */
public final class RefreshRunnable implements Runnable, ResultListener {
    public final UriDatabase database;
    public final Activity activity;
    public final boolean keepRoot;
    public final AtomicBoolean refreshFlag;
    public final boolean addShortcuts;

    public RefreshRunnable(UriDatabase database, Activity activity, boolean keepRoot, AtomicBoolean refreshFlag, boolean addShortcuts) {
        this.database = database;
        this.activity = activity;
        this.keepRoot = keepRoot;
        this.refreshFlag = refreshFlag;
        this.addShortcuts = addShortcuts;
    }

    @Override
    public final void run() {
        database.addDefaultUris(activity, keepRoot, refreshFlag, false, addShortcuts);
    }

    @Override
    public final void onResult(ByteProgressListener listener) {
        run();
    }
}
