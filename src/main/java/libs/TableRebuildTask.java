/*
 * Drops one column from an SQLite table by rebuilding the table without it. onResult copies the
 * remaining columns into a temporary backup table, drops the original and creates it again with
 * those columns, copies the rows back and drops the backup, all in one transaction. A step that
 * reports an error stops the rest, so the transaction is rolled back, and its message goes to the
 * click listener's currentQuery. VACUUM then runs outside the transaction, and an ArtExportTask
 * with action 3 is posted to the main handler whether or not the rebuild succeeded.
 */
package libs;

import android.database.Cursor;
import android.text.TextUtils;

import com.fenbemex.activities.SQLiteEditorActivity;

import java.util.ArrayList;
import java.util.Properties;

public final class TableRebuildTask implements ResultListener {

    /**
     * Typed Object so that both constructors can fill them with their different argument types.
     */
    public final java.lang.Object owner;
    public final java.lang.Object column;
    public final java.lang.String tableName;
    public final java.lang.Object dialog;
    public final java.lang.Object listener;

    public TableRebuildTask(TaskExecutor converterPair, ArchiveJob cancelToken, java.lang.String name, AbstractFileSystem fileSystem, Properties properties) {
        owner = converterPair;
        column = cancelToken;
        tableName = name;
        dialog = fileSystem;
        listener = properties;
    }

    /**
     * onResult casts the fields to these types, so only instances built here can run it.
     */
    public TableRebuildTask(EditorClickListener3 clickListener, java.lang.String name, ColumnInfo columnInfo, MessageDialog messageDialog, OptionDialog optionDialog) {
        owner = clickListener;
        tableName = name;
        column = columnInfo;
        dialog = messageDialog;
        listener = optionDialog;
    }

    @Override
    public void onResult(ByteProgressListener progress) {
        EditorClickListener3 clickListener = (EditorClickListener3) owner;
        ColumnInfo columnInfo = (ColumnInfo) column;
        MessageDialog dialog = (MessageDialog) this.dialog;
        OptionDialog optionDialog = (OptionDialog) listener;
        SQLiteEditorActivity activity = clickListener.activity;
        int defaults = SQLiteEditorActivity.MODE_DEFAULT;
        java.lang.String table = tableName;
        // remove uses equals, so columnInfo must equal an entry from getColumns to be left out, or
        // every column is kept. Example: entries a, b and c, less b, give columnList `a`,`c`.
        ArrayList columns = activity.getColumns(table);
        columns.remove(columnInfo);
        java.lang.String quotedTable = SQLiteEditorActivity.quoteIdentifier(table);
        java.lang.String columnList = "`" + TextUtils.join("`,`", columns) + "`";
        activity.database.beginTransaction();
        try {
            // Each rawQuery returns a ConverterPair of a cursor, closed at once, and an error
            // string; a non-null error throws to jump to the catch.
            ConverterPair converterPair = activity.rawQuery(java.lang.String.format("CREATE TEMPORARY TABLE backup(%1$s)", columnList));
            IoUtils.closeQuietly((Cursor) converterPair.first);
            if (((java.lang.String) converterPair.second) != null) {
                throw new Exception();
            }
            converterPair = activity.rawQuery(java.lang.String.format("INSERT INTO backup SELECT %1$s FROM %2$s", columnList, quotedTable));
            IoUtils.closeQuietly((Cursor) converterPair.first);
            if (((java.lang.String) converterPair.second) != null) {
                throw new Exception();
            }
            converterPair = activity.rawQuery(java.lang.String.format("DROP TABLE %1$s", quotedTable));
            IoUtils.closeQuietly((Cursor) converterPair.first);
            if (((java.lang.String) converterPair.second) != null) {
                throw new Exception();
            }
            converterPair = activity.rawQuery(java.lang.String.format("CREATE TABLE %1$s(%2$s)", quotedTable, columnList));
            IoUtils.closeQuietly((Cursor) converterPair.first);
            if (((java.lang.String) converterPair.second) != null) {
                throw new Exception();
            }
            converterPair = activity.rawQuery(java.lang.String.format("INSERT INTO %1$s SELECT %2$s FROM backup", quotedTable, columnList));
            IoUtils.closeQuietly((Cursor) converterPair.first);
            if (((java.lang.String) converterPair.second) != null) {
                throw new Exception();
            }
            converterPair = activity.rawQuery("DROP TABLE backup");
            IoUtils.closeQuietly((Cursor) converterPair.first);
            if (((java.lang.String) converterPair.second) != null) {
                throw new Exception();
            }
            // Reached only when all six statements succeeded; without this mark endTransaction
            // rolls every step back.
            activity.database.setTransactionSuccessful();
            activity.reloadTable();
        } catch (Throwable th) {
            clickListener.currentQuery = StringUtils2.describeMessage(th);
        } finally {
            activity.database.endTransaction();
            // VACUUM can't run inside a transaction, so it follows endTransaction; its error
            // string is only logged.
            java.lang.String vacuumError = activity.execStatement("VACUUM;", null);
            if (!StringUtils2.isEmpty(vacuumError)) {
                AppLogger.errorFormat("SQLiteAct", "VACUUM", vacuumError);
            }
        }
        // Posted on both outcomes; currentQuery is set only when the rebuild failed.
        activity.mainHandler.post(new ArtExportTask(clickListener, dialog, optionDialog, (byte) 3));
    }
}
