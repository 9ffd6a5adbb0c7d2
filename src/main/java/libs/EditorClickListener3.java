/*
 * Click handler for the SQLite editor. On each click it builds a TableRebuildTask from the stored
 * table name, column info and the two dialogs, then starts it through TaskRunner.startWaiting on
 * the activity.
 */
package libs;

import android.view.View;

import com.fenbemex.activities.SQLiteEditorActivity;

public final class EditorClickListener3 implements View.OnClickListener {
    public String currentQuery = null;
    public final OptionDialog resultHandler;
    public final SQLiteEditorActivity activity;
    public final MessageDialog dialogBuilder;
    public final String tableName;
    public final ColumnInfo state;

    public EditorClickListener3(SQLiteEditorActivity activity, String tableName, ColumnInfo columnInfo, MessageDialog dialogBuilder, OptionDialog resultHandler) {
        this.activity = activity;
        this.tableName = tableName;
        this.state = columnInfo;
        this.dialogBuilder = dialogBuilder;
        this.resultHandler = resultHandler;
    }

    @Override
    public final void onClick(View v) {
        // A new task is built per click, so repeated clicks start separate tasks; the listener
        // itself is passed in alongside its fields.
        TableRebuildTask op = new TableRebuildTask(this, this.tableName, this.state, this.dialogBuilder, this.resultHandler);
        TaskRunner.startWaiting(this.activity, true, true, op);
    }
}
