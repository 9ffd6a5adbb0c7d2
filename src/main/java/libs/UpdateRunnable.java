package libs;

/**
 * Runs on the UI thread once the default locations were written: unless the caller keeps its
 * loaded state, every cached group is read back from the database, and the home page's listeners
 * (group 14) are told.
 */
public final class UpdateRunnable implements Runnable {
    public final UriDatabase database;
    public final boolean keepLoaded;
    public final byte kind;

    public UpdateRunnable(UriDatabase database, boolean keepLoaded, byte kind) {
        this.database = database;
        this.keepLoaded = keepLoaded;
        this.kind = kind;
    }

    @Override
    public final void run() {
        if (!this.keepLoaded) {
            this.database.reload();
        }
        this.database.notifyChanged(14);
    }
}
