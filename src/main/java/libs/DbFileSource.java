/*
 * Adapts an SQLiteEditorActivity's database file. lookup opens a stream at an offset and wraps it
 * with the file's length and last-modified time; execute reloads the activity's table.
 */
package libs;

import com.fenbemex.activities.SQLiteEditorActivity;

public final class DbFileSource implements KeyLookup, Task2 {

    public final SQLiteEditorActivity activity;

    public DbFileSource(
            SQLiteEditorActivity activity) {
        this.activity = activity;
    }

    @Override
    public BoundedStream lookup(long offset) {
        int i = SQLiteEditorActivity.MODE_DEFAULT;
        // Length and modification time are read on each call, so they reflect the file when the
        // stream is opened.
        return new BoundedStream(
                SdFileSystem.openStream(
                        this.activity.databaseFile,
                        offset),
                this.activity.databaseFile.length(),
                this.activity.databaseFile.lastModified());
    }

    @Override
    public void execute() {
        int i = SQLiteEditorActivity.MODE_DEFAULT;
        this.activity.reloadTable();
    }
}
