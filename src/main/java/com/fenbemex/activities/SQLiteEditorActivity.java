/*
 * Edits a single SQLite database file: it opens the file, lists its tables and views from
 * sqlite_master, and shows the chosen table in a horizontally scrolling grid under a sortable
 * header. Work runs in a fixed chain: openDatabase comes first, findTableIndex then fills
 * tableCursor and tableNames, and loadTable builds the SELECT and hands its cursor through
 * updateCursorState to a posted UI task. queryState is the shared record of the selected table
 * position, table name, filter, sort, row count and unfiltered cursor. Dialogs add or view
 * columns, edit, insert or delete rows and rename tables, importCsv loads CSV records inside one
 * transaction, and static helpers write results as delimited text or JSON. Edits flag hasChanges
 * only on writable databases, and leaving with changes goes through a commit prompt.
 */
package com.fenbemex.activities;

import org.apache.commons.csv.CSVFormat;
import org.apache.commons.csv.CSVParser;
import org.apache.commons.csv.CSVRecord;
import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.database.Cursor;
import android.database.CursorWindow;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.InputType;
import android.text.TextUtils;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenbemex.widgets.MiCombo;
import com.fenbemex.widgets.MiEditText;
import com.fenbemex.widgets.MiSpinner;
import com.fenbemex.widgets.MiTextView;

import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.lang.reflect.Field;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicBoolean;

import libs.AccessibilityUtils;
import libs.ActionClickListener5;
import libs.ActionTask4;
import libs.ActivityHost;
import libs.AppLogger;
import libs.AppUtils2;
import libs.ItemUtils;
import libs.AppUtils4;
import libs.ArtExportTask;
import libs.BaseDialog;
import libs.ExportQueryState;
import libs.ButtonClickListener;
import libs.Charsets;
import libs.CheckListener;
import libs.ColumnInfo;
import libs.ConverterPair;
import libs.DbFileSource;
import libs.DeviceInfo;
import libs.DismissRestorer;
import libs.DispatchRunnable;
import libs.DispatchTask2;
import libs.DisplayUtils;
import libs.DividerDecoration;
import com.fenbemex.beta.R;
import libs.IconRes;
import libs.ErrorThrower;
import libs.FileEntry7;
import libs.FileUtils;
import libs.InterruptibleThread;
import libs.IoUtils;
import libs.ItemRemoveClickListener;
import libs.Cursor2;
import libs.ListItemClickListener2;
import libs.LocaleHelper;
import libs.LongReducer;
import libs.MenuClickListener;
import libs.MessageDialog;
import libs.OpenParamsCompat;
import libs.OptionDialog;
import libs.ParentView;
import libs.TaskRunner;
import libs.QueryState;
import libs.ResourceIds;
import libs.RowEditListener;
import libs.SlidingPanelHost;
import libs.SortHeaderLayout;
import libs.SortTag;
import libs.SqlExecuteClickListener;
import libs.SqlRowAdapter;
import libs.StringUtils;
import libs.StringUtils2;
import libs.TableActionListener;
import libs.ThemeUtils;
import libs.ThreadUtils;
import libs.ToastUtils;
import libs.ToolbarClickListener;
import libs.UiTask2;
import libs.ViewUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds one SQLiteDatabase at a time plus two cursors: tableCursor over the table list and
 * queryState.cursor over the current result. Both cursors and the database are closed in
 * onDestroy, and findTableIndex and updateCursorState close the old cursor before storing a
 * different one.
 */
public class SQLiteEditorActivity extends ActivityHost {

    /**
     * Assigned in the static block rather than inline, so it is not a compile-time constant and
     * other classes read the field instead of inlining 0.
     */
    public static final int MODE_DEFAULT;

    static {
        MODE_DEFAULT = 0;
    }

    /**
     * updateCursorState, importCsv and showTable hand their UI work to this handler instead of
     * touching views directly.
     */
    public final Handler mainHandler = AppUtils4.createHandler();
    /**
     * Shared state of the current view: position is the table's index in tableCursor or -1 for
     * baseQuery, query is the table name, name and value keep the last filter and sort, size holds
     * the row count and cursor the last unfiltered result.
     */
    public final QueryState queryState = new QueryState();
    /**
     * In this class it is set only through markWritable; onBackPressed and confirmCommit read it
     * to decide whether to prompt before leaving.
     */
    public final AtomicBoolean hasChanges = new AtomicBoolean(false);
    public final ToolbarClickListener clickListener = new ToolbarClickListener(this, (byte) 0);
    public final MenuClickListener longClickListener = new MenuClickListener(this, (byte) 5);
    public final int primaryTextColor = ThemeUtils.getColor("TEXT_GRID_PRIMARY", "#000000");
    public final int secondaryTextColor = ThemeUtils.getColor("TEXT_GRID_SECONDARY", "#000000");
    /**
     * Both cell params use the same two width constants as the header cells that bindCursor
     * creates.
     */
    public final LinearLayout.LayoutParams narrowCellParams = new LinearLayout.LayoutParams(SortHeaderLayout.TEXT_CELL_WIDTH, ViewGroup.LayoutParams.WRAP_CONTENT);
    public final LinearLayout.LayoutParams wideCellParams = new LinearLayout.LayoutParams(SortHeaderLayout.CELL_WIDTH, ViewGroup.LayoutParams.WRAP_CONTENT);
    /**
     * Replaced by openDatabase, which closes the previous instance first; closed again in
     * onDestroy.
     */
    public SQLiteDatabase database;
    public File databaseFile;
    /**
     * Result of the sqlite_master query in findTableIndex, ordered by type then name; column 0 is
     * the type and column 1 the name, and its row positions are the table indexes used by
     * loadTable and queryState.position.
     */
    public Cursor tableCursor;
    /**
     * SELECT used when no table is selected (loadTable with a negative index); filter and sort are
     * appended to it the same way as for tables.
     */
    public String baseQuery;
    /**
     * Display names in tableCursor order, one per row, with views suffixed " (VIEW)"; rebuilt on
     * each findTableIndex call.
     */
    public ArrayList<String> tableNames;
    public FileEntry7 currentEntry;
    /**
     * Kept in a field so both the success and the failure path of importCsv can close the parser.
     */
    public CSVParser csvReader;
    /**
     * Gates markWritable, syncParentDir and the onPause branch; while it is false, markWritable
     * never sets hasChanges.
     */
    public boolean isWritable;
    public MiEditText defaultValueEdit;
    public SortHeaderLayout headerLayout;
    public ParentView dataGrid;
    public SlidingPanelHost refreshLayout;
    public TextView titleView;
    public TextView subtitleView;
    public ImageView saveButton;
    /**
     * Handles each incoming intent off the UI thread; onCreate and onNewIntent interrupt the
     * previous one before starting a new one, and onDestroy interrupts it too.
     */
    public InterruptibleThread intentThread;
    /**
     * While this thread exists and is unfinished, confirmCommit does nothing; onImportFinished
     * interrupts it.
     */
    public InterruptibleThread loadThread;
    public SharedPreferences prefs;

    /**
     * Writes the cursor in args as delimited text: an optional header line, then one line per row,
     * reading and writing at most 3500 rows per batch. The cancellation flag is checked before
     * each batch and before each written row; on cancel LongReducer.onCancel runs and output stops
     * part way. Checked I/O exceptions leave through sneakyThrow.
     */
    public static void writeRows(final OutputStreamWriter writer, final ExportQueryState args, final boolean withHeader, final String enclosed, final String delimiter) {
        try {
            final Cursor cursor = (Cursor) args.cursor;
            // A missing or closed cursor writes nothing, not even the header.
            if (cursor == null || cursor.isClosed()) {
                return;
            }
            final int totalCount = cursor.getCount();
            int startPos = 0;
            // End of the first batch: a 2000-row cursor is written in one batch of 2000, and an
            // empty one skips the loop so only the header is written.
            int endPos = totalCount < 3500 ? totalCount : 3500;
            if (withHeader) {
                String header = "";
                final List<ColumnInfo> columns = (List<ColumnInfo>) args.columns;
                // Header cells are each ColumnInfo's string form joined by delimiter, with no
                // enclosing characters and no escaping.
                for (final ColumnInfo column : columns) {
                    if (header.length() > 0) {
                        header = header.concat(delimiter);
                    }
                    header = new StringBuilder(header).append(column).toString();
                }
                writer.append(header).append("\n");
            }
            // The window from startPos up to endPos moves forward until startPos reaches
            // totalCount.
            while (startPos != endPos) {
                if (TaskRunner.isCancelled()) {
                    LongReducer.onCancel();
                    return;
                } else {
                    if (cursor.moveToPosition(startPos)) {
                        final List<Object[]> rows = new ArrayList<>();
                        // The batch's rows are all read first and then written, so cursor reads
                        // and writer output alternate per batch rather than per row.
                        do {
                            final Object[] row = readRow(cursor, startPos);
                            rows.add(row);
                            startPos++;
                        } while (cursor.moveToNext() && startPos <= endPos - 1);

                        for (final Object[] row : rows) {
                            if (TaskRunner.isCancelled()) {
                                LongReducer.onCancel();
                                return;
                            }
                            String line = "";
                            for (Object cell : row) {
                                String cellValue;
                                // Null cells and byte arrays become an empty field without
                                // enclosing characters.
                                if (cell == null || cell instanceof byte[]) {
                                    cellValue = "";
                                } else if (cell instanceof String) {
                                    // Inside string cells a quote-style enclosure and then a
                                    // single-character delimiter are escaped with a backslash.
                                    // With a double quote as enclosure and a comma as delimiter,
                                    // the text a"b,c is written as "a\"b\,c".
                                    if (enclosed.equals("'") || enclosed.equals("\"")) {
                                        cell = ((String) cell).replace(enclosed, "\\" + enclosed);
                                    }
                                    if (!StringUtils2.isEmpty(delimiter) && delimiter.length() == 1) {
                                        cell = ((String) cell).replace(delimiter, "\\" + delimiter);
                                    }
                                    cellValue = enclosed + cell + enclosed;
                                } else {
                                    // Numbers are enclosed too but never escaped; a float read by
                                    // readRow prints in Float's string form.
                                    cellValue = enclosed + cell + enclosed;
                                }
                                if (line.length() > 0) {
                                    line = line.concat(delimiter);
                                }
                                line = new StringBuilder(line).append((Object) cellValue).toString();
                            }
                            writer.append(line).append("\n");
                        }
                        // Advances the window by up to 3500 rows: for 8000 rows the batches are
                        // 0-3500, 3500-7000 and 7000-8000, after which startPos equals endPos and
                        // the loop ends.
                        final int remaining = totalCount - endPos;
                        startPos = endPos;
                        endPos = remaining > 3500 ? endPos + 3500 : remaining + endPos;
                    } else {
                        throw null;
                    }
                }
            }
        } catch (Throwable e) {
            // sneakyThrow rethrows the caught throwable itself, including any IOException from the
            // writer, without wrapping it.
            throw sneakyThrow(e);
        }
    }

    /**
     * Reads the row the cursor is already positioned on; rowIndex is only passed on to
     * ViewUtils.getColumnType. Floating values are read with getFloat, so they are narrowed to
     * float precision. Blob cells become the text "[BLOB]" rather than their bytes, and null or
     * unrecognised types give null.
     */
    public static Object[] readRow(final Cursor cursor, final int rowIndex) {
        final int columnCount = cursor.getColumnCount();
        final Object[] row = new Object[columnCount];
        for (int i = 0; i < columnCount; ++i) {
            final int type = ViewUtils.getColumnType(cursor, rowIndex, i);
            switch (type) {
                case Cursor.FIELD_TYPE_INTEGER:
                    row[i] = cursor.getLong(i);
                    break;
                case Cursor.FIELD_TYPE_FLOAT:
                    row[i] = cursor.getFloat(i);
                    break;
                case Cursor.FIELD_TYPE_STRING:
                    row[i] = cursor.getString(i);
                    break;
                case Cursor.FIELD_TYPE_BLOB:
                    row[i] = "[BLOB]";
                    break;
                default:
                    row[i] = null;
                    break;
            }
        }
        return row;
    }

    /**
     * Wraps a name in backticks only when it contains a space: "order items" becomes `order
     * items`, while "orders" is returned unchanged.
     */
    public static String quoteIdentifier(final String text) {
        return text.contains(" ") ? StringUtils.concat("`", text, "`") : text;
    }

    /**
     * Creates an empty database file under name in folder off the UI thread (the drawer's "new
     * database", ClickAction kind 7), then shows it in the browser; an existing file is left alone.
     */
    public static void createDatabase(final BrowseActivity activity, final String folder, final String name) {
        // The name is trimmed but the folder is joined as given.
        final String path = StringUtils.join(folder, name.trim());
        new libs.WorkerThread(() -> {
            try {
                if (new File(path).exists()) {
                    ToastUtils.show(R.string.file_exists);
                    return;
                }
                // openOrCreateDatabase with a null factory creates the file, and closing it at
                // once keeps no handle open.
                SQLiteDatabase.openOrCreateDatabase(new File(path), null).close();
                // Browser navigation runs on the UI thread and only after the file has been
                // created.
                activity.runOnUiThread(() -> activity.drawer.openCreatedEntry(path, false, true));
            } catch (Throwable e) {
                AppLogger.errorTagged("HUB", StringUtils.stackTrace(e));
                ToastUtils.show(R.string.failed);
            }
        }).start();
    }

    /**
     * Turns every cursor row into a JSON object keyed by the names in args.columns, matched to
     * cursor columns by position, so args.columns needs at least as many entries as the cursor has
     * columns and the cursor must not be null. Null cells become empty strings, and a cell that
     * JSONObject rejects is left out without failing the row. An empty cursor gives an empty
     * array; otherwise the cursor ends up after its last row.
     */
    public static JSONArray toJsonArray(final ExportQueryState args) {
        final JSONArray jsonArray = new JSONArray();
        final Cursor cursor = (Cursor) args.cursor;
        final List<ColumnInfo> columns = (List<ColumnInfo>) args.columns;
        final int totalCount = cursor.getCount();

        int rowIndex = 0;
        if (totalCount <= 0) {
            return jsonArray;
        }
        cursor.moveToFirst();

        do {
            final Object[] row = readRow(cursor, rowIndex);
            int columnIndex = 0;
            final JSONObject jsonRow = new JSONObject();
            for (final Object cell : row) {
                try {
                    if (cell == null) {
                        jsonRow.put(columns.get(columnIndex).name, "");
                    } else if (cell instanceof byte[]) {
                        jsonRow.put(columns.get(columnIndex).name, Arrays.toString((byte[]) cell));
                    } else {
                        jsonRow.put(columns.get(columnIndex).name, cell);
                    }
                } catch (JSONException e) {
                }
                columnIndex++;
            }
            jsonArray.put(jsonRow);
        } while (cursor.moveToNext());
        return jsonArray;
    }

    /**
     * Runs an ArtExportTask from sourcePath to destPath on its own InterruptibleThread and returns
     * at once; only a failure to create or start the thread is caught here, and it is logged
     * without telling the user.
     */
    public static void startExport(final Activity activity, final String sourcePath, final String destPath) {
        try {
            final ArtExportTask task = new ArtExportTask(sourcePath, destPath, activity, (byte) 0);
            final InterruptibleThread thread = new InterruptibleThread(task);
            thread.start();
        } catch (Throwable e) {
            AppLogger.errorTagged("SQLiteAct", StringUtils2.errorMessage(e));
        }
    }

    public final ArrayList getColumns(final String tableName) {
        final ArrayList columnList = new ArrayList<>();
        Cursor columns = null;
        if (!StringUtils2.isEmpty(tableName)) {
            final String query = "PRAGMA table_info(" + quoteIdentifier(tableName) + ")";
            final ConverterPair response = rawQuery(query);
            columns = (Cursor) response.first;
        }

        if (columns == null) {
            return columnList;
        }
        final ArrayList<ColumnInfo> columnDataList = new ArrayList<>();
        final int totalCount = columns.getCount();
        if (totalCount <= 0) {
            IoUtils.closeQuietly(columns);
            return columnDataList;
        }
        columns.moveToFirst();

        do {
            final String name = columns.getString(1);
            final String type = columns.getString(2).toLowerCase(Locale.ROOT);
            final int notNull = columns.getInt(3);
            final String defaultValue = columns.getString(4);
            final int forPk = columns.getInt(5);
            // The declared type is matched by substring in a fixed order, so the first rule that
            // fits wins: VARCHAR(20) and DATETIME give TEXT, BIGINT gives INTEGER, FLOATING POINT
            // gives INTEGER because of its "int", and an unmatched type such as JSON stays NULL.
            String validType = "NULL";
            if (type.contains("int") || type.contains("bool")) {
                validType = "INTEGER";
            } else if (type.contains("char") || type.contains("text") || type.contains("clob") || type.contains("date")) {
                validType = "TEXT";
            } else if (type.contains("real") || type.contains("double") || type.contains("decimal") || type.contains("numeric") || type.contains("float")) {
                validType = "REAL";
            } else if (type.contains("blob")) {
                validType = "BLOB";
            }

            columnDataList.add(new ColumnInfo(notNull, forPk, name, validType, defaultValue));
        } while (columns.moveToNext());
        IoUtils.closeQuietly(columns);
        return columnDataList;
    }

    /**
     * Runs a throwaway SELECT * on the current table, discarding its result and any error, then
     * reloads through loadTable at the saved position; filter and sort are passed as null, so the
     * reload shows the whole table unsorted.
     */
    public final void reloadTable() {
        final QueryState queryState = this.queryState;
        try {
            final Cursor cursor = this.database.rawQuery("SELECT * FROM " + quoteIdentifier(queryState.query), null);
            if (cursor != null && cursor.getCount() > 0) {
                cursor.moveToFirst();
            }
            IoUtils.closeQuietly(cursor);
        } catch (Throwable t) {
        }
        this.loadTable(null, queryState.position, null);
    }

    /**
     * OK is handled by TableActionListener, which receives sourcePath, this dialog and
     * optionDialog.
     */
    public final void showRenameDialog(final String sourcePath, final OptionDialog optionDialog) {
        final MessageDialog dialog = new MessageDialog(this, LocaleHelper.getString(R.string.rename), null, 0);
        dialog.addInputTo(R.string.enter_name, 1, null, null, -1, -1, true, true);
        dialog.okListener = new TableActionListener(this, sourcePath, dialog, optionDialog, (byte) 0);
        dialog.cancelListener = new ItemRemoveClickListener((byte) 4);
        dialog.dismissOnOk = false;
        dialog.setPositiveButton(R.string.save);
        dialog.setCancelVisible(true);
        dialog.show();
    }

    /**
     * Reloads the table list and returns the index to show: the position of tableName, or for a
     * null name the first entry not called android_metadata (ignoring case). A name that is not
     * found gives 0, and an empty list or failed query gives -1 with tableCursor empty or null.
     * For rows android_metadata, notes and view v1, a null name gives 1 and tableNames becomes
     * android_metadata, notes, v1 (VIEW).
     */
    public final int findTableIndex(final String tableName) {
        int result = 0;
        final String query = "SELECT * FROM sqlite_master WHERE type IN ('table', 'view') ORDER BY type, name";
        final ConverterPair response = this.rawQuery(query);
        final Cursor cursor = (Cursor) response.first;
        // The previous list cursor is closed only when the new result is a different object, so a
        // re-read never closes the cursor it is about to store.
        if (this.tableCursor != null && this.tableCursor != cursor) {
            IoUtils.closeQuietly(this.tableCursor);
        }
        this.tableCursor = (Cursor) response.first;

        this.tableNames = new ArrayList<>();
        if (this.tableCursor == null || this.tableCursor.getCount() <= 0) {
            return -1;
        }
        boolean firstItemSelected = false;
        int index = 0;
        this.tableCursor.moveToFirst();
        do {
            final String type = this.tableCursor.getString(0);
            final String tableListName = this.tableCursor.getString(1);
            // With a name, each exact match sets result; without one, firstItemSelected keeps the
            // first non-metadata row. Views are compared by their raw name, before the suffix is
            // added.
            if ((tableName != null) ? tableName.equals(tableListName) : !"android_metadata".equalsIgnoreCase(tableListName) && !firstItemSelected) {
                result = index;
                firstItemSelected = true;
            }
            this.tableNames.add(StringUtils.builder(tableListName).append("view".equalsIgnoreCase(type) ? " (VIEW)" : "").toString());
            ++index;
        } while (this.tableCursor.moveToNext());
        return result;
    }

    /**
     * With columnInfo null the dialog adds a column and preselects TEXT; with a ColumnInfo it
     * shows that column's settings with type, NOT NULL and PRIMARY KEY locked.
     * SqlExecuteClickListener receives the name field, checkboxes, type combo, tableName and
     * createTable, while the default-value field is handed over through the defaultValueEdit field
     * rather than as an argument.
     */
    public final void showColumnDialog(final String tableName, final boolean createTable, final ColumnInfo columnInfo, final OptionDialog optionDialog) {
        final boolean showNewAddView = columnInfo != null;
        final String oldColumn = this.queryState.query;
        String columnName = null;
        String columnDataType = null;
        String columnDefaultValue = null;
        int notNull = -1;
        int primaryKey = -1;
        if (showNewAddView) {
            columnName = columnInfo.name;
            columnDataType = columnInfo.type;
            notNull = columnInfo.notNull;
            columnDefaultValue = columnInfo.defaultValue;
            primaryKey = columnInfo.primaryKey;
        }
        final MessageDialog dialog = new MessageDialog(this, LocaleHelper.getString(showNewAddView ? R.string.delete : R.string.add_column), null, 0);
        MiEditText nameEdit = dialog.addInput(R.string.enter_name, LocaleHelper.getString(R.string.enter_name), !showNewAddView, 1, columnName, BaseDialog.fileNameFilters(), null, -1, -1, true, -1, null, false, false);
        dialog.addSeparator();
        dialog.addMessageView(96, LocaleHelper.getString(R.string.type), false, -2);
        final List<String> columnTypes = new ArrayList<>();
        columnTypes.add("TEXT");
        columnTypes.add("INTEGER");
        columnTypes.add("REAL");
        columnTypes.add("BLOB");
        columnTypes.add("NULL");

        int selectedIndex = 0;
        if (!StringUtils2.isEmpty(columnDataType)) {
            // Unknown type names fall back to the first entry: REAL selects index 2, while VARCHAR
            // gives -1 and so TEXT.
            selectedIndex = Math.max(0, columnTypes.indexOf(columnDataType));
        }
        final MiCombo columnTypeSpinner = dialog.addComboArray(R.string.type, selectedIndex, columnTypes.toArray(new String[0]), ViewGroup.LayoutParams.WRAP_CONTENT, false, new ListItemClickListener2(this, (byte) 0), false);

        if (showNewAddView) {
            columnTypeSpinner.setEnabled(false);
        }
        dialog.currentRow = null;
        final CheckBox notNUllCheckbox = dialog.addCheckBoxWithListener(101, "NOT NULL", notNull == 1, new CheckListener(this, (byte) 0));
        if (showNewAddView) {
            notNUllCheckbox.setEnabled(false);
        }
        defaultValueEdit = dialog.addInput(R.string.def, LocaleHelper.getString(R.string.def), !showNewAddView, 1, columnDefaultValue, null, null, -1, -1, false, -1, null, false, false);
        final CheckBox primaryKeyCheckBox = dialog.addCheckBoxWithListener(102, "PRIMARY KEY", primaryKey == 1, null);
        if (showNewAddView) {
            primaryKeyCheckBox.setEnabled(false);
        }
        dialog.okListener = new SqlExecuteClickListener(this, showNewAddView, nameEdit, notNUllCheckbox, tableName, columnTypeSpinner, primaryKeyCheckBox, createTable, dialog, optionDialog);
        dialog.cancelListener = new ButtonClickListener(dialog, (byte) 11);
        dialog.dismissOnOk = false;
        dialog.dismissOnCancel = false;
        dialog.setPositiveButton(showNewAddView ? R.string.ok : R.string.add);
        // Keeps the keyboard hidden when only viewing an existing column and shows it when a name
        // has to be typed.
        dialog.getWindow().setSoftInputMode(showNewAddView ? android.view.WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN : android.view.WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        dialog.setCancelVisible(true);
        dialog.show();
    }

    public final void bindCursor(final Cursor cursor, final boolean showLoadingIndicator) {
        int[] columnTypes = null;
        ArrayList<ColumnInfo> columnList = null;

        final SqlRowAdapter currentAdapter = (SqlRowAdapter) this.dataGrid.getAdapter();
        if (currentAdapter != null) {
            IoUtils.closeQuietly(currentAdapter.cursor);
        }

        this.queryState.size = 0;
        SqlRowAdapter adapter = null;
        if (cursor != null) {
            this.queryState.size = cursor.getCount();
            final int columnCount = cursor.getColumnCount();
            if (showLoadingIndicator) {
                final int maxRecordsToCheckTypes = 100;

                columnTypes = new int[columnCount];
                columnList = new ArrayList<>(columnCount);

                int resolvedTypes = 0;
                // Samples at most the first 100 rows and stops early once every column has a
                // non-zero type. A column that is null in row 0 but an integer in row 1 is settled
                // on row 1; a column null in all sampled rows keeps 0 and is labelled NULL.
                for (int i = 0; i < maxRecordsToCheckTypes && i < this.queryState.size && resolvedTypes != columnCount; ++i) {
                    if (cursor.moveToPosition(i)) {
                        for (int columnIndex = 0; columnIndex < columnCount; ++columnIndex) {
                            if (columnTypes[columnIndex] == 0) {
                                final int type = ViewUtils.getColumnType(cursor, i, columnIndex);
                                if (type != 0) {
                                    columnTypes[columnIndex] = type;
                                    ++resolvedTypes;
                                }
                            }
                        }
                    }
                }

                for (int columnIndex = 0; columnIndex < columnCount; ++columnIndex) {
                    final String columnTypeString;
                    switch (columnTypes[columnIndex]) {
                        case Cursor.FIELD_TYPE_INTEGER:
                            columnTypeString = "INTEGER";
                            break;
                        case Cursor.FIELD_TYPE_FLOAT:
                            columnTypeString = "REAL";
                            break;
                        case Cursor.FIELD_TYPE_STRING:
                            columnTypeString = "TEXT";
                            break;
                        case Cursor.FIELD_TYPE_BLOB:
                            columnTypeString = "BLOB";
                            break;
                        default:
                            columnTypeString = "NULL";
                            break;
                    }
                    columnList.add(new ColumnInfo(-1, -1, cursor.getColumnName(columnIndex), columnTypeString, null));
                }
            }

            // The type scan may have moved the cursor, so it is rewound before the adapter takes
            // it.
            cursor.moveToFirst();
            adapter = new SqlRowAdapter(this, cursor);
            adapter.factory = new DbFileSource(this);
        } else if (showLoadingIndicator) {
            // Without a cursor the header still shows the table's declared columns; codes 1, 2, 4,
            // 0 and 3 stand for INTEGER, REAL, BLOB, NULL and every other type, the same codes the
            // cursor branch stores.
            columnList = this.getColumns(this.queryState.query);
            columnTypes = new int[columnList.size()];

            int columnIndex = 0;
            for (final ColumnInfo column : columnList) {
                final int type = column.type.equalsIgnoreCase("INTEGER") ? 1 : (column.type.equalsIgnoreCase("REAL") ? 2 : (column.type.equalsIgnoreCase("BLOB") ? 4 : (column.type.equalsIgnoreCase("NULL") ? 0 : 3)));
                columnTypes[columnIndex] = type;
                ++columnIndex;
            }
        }
        this.dataGrid.setAdapter(adapter);
        if (showLoadingIndicator) {
            final SortHeaderLayout header = this.headerLayout;
            header.removeAllViews();
            header.columnTypes = columnTypes;
            header.columns = columnList;
            int columnIndex = 0;
            for (final ColumnInfo column : columnList) {
                final MiTextView headerView = new MiTextView(header.getContext());
                final int[] headerTypes = header.columnTypes;
                // Text columns get the wider cell
                headerView.setLayoutParams(new LinearLayout.LayoutParams(headerTypes != null && headerTypes[columnIndex] == 3 ? SortHeaderLayout.TEXT_CELL_WIDTH : SortHeaderLayout.CELL_WIDTH, -1, 17.0F));
                // Each header cell carries its column index and a sort state starting at 0, and
                // the header itself handles clicks on it.
                final SortTag tag = new SortTag();
                tag.column = columnIndex;
                tag.state = 0;
                headerView.setTag(tag);
                headerView.setGravity(17);
                headerView.setMaxLines(1);
                headerView.setTextColor(header.tintColor);
                ViewUtils.setEllipsize(headerView, TextUtils.TruncateAt.END);
                headerView.setTextSize(0, DisplayUtils.textSizePrimary);
                headerView.setOnClickListener(header);
                headerView.setText(column.name);
                header.addView(headerView);
                ++columnIndex;
            }
        }
    }

    /**
     * Builds one column definition and runs it either as CREATE TABLE IF NOT EXISTS with that
     * single column or as ALTER TABLE ADD COLUMN; the table name is always put in single quotes.
     * prefix and suffix follow the type and one space, joined to each other as given, so callers
     * supply their own spacing. For table t, column my col and type REAL without createTable, the
     * statement begins ALTER TABLE 't' ADD COLUMN `my col` REAL. Returns null after markWritable
     * on success, else the error message.
     */
    public final String createOrAlterColumn(final String tableName, final String columnName, final String columnType, final String defaultValue, String prefix, final String suffix, final boolean createTable) {
        final ArrayList<Object> binds = new ArrayList<>();
        String columnSQL = quoteIdentifier(columnName) + " " + columnType + " " + prefix + suffix;
        if (!StringUtils2.isEmpty(defaultValue)) {
            columnSQL = StringUtils.concat(columnSQL, "DEFAULT ", defaultValue);
        }
        final String query = String.format(createTable ? "CREATE TABLE IF NOT EXISTS '%s' ( %s )" : "ALTER TABLE '%s' ADD COLUMN %s", tableName, columnSQL);
        final String error = this.execStatement(query, null);
        if (error == null) {
            this.markWritable();
            return null;
        }
        return error;
    }

    /**
     * Calls the superclass back handling directly, skipping this class's onBackPressed, which
     * would otherwise open the commit prompt again.
     */
    public final void finishIfAllowed(final boolean doFinish) {
        if (doFinish) {
            super.onBackPressed();
        }
    }

    /**
     * Edits on a database whose isWritable is false never set hasChanges, so they never lead to a
     * commit prompt.
     */
    public final void markWritable() {
        if (this.isWritable) {
            this.hasChanges.set(true);
        }
    }

    /**
     * Asks before committing; both buttons get an ActionClickListener5 with doFinish, differing
     * only in the last argument. Nothing happens while loadThread is still running, and with no
     * changes only a toast is shown.
     */
    public final void confirmCommit(final boolean doFinish) {
        if (this.loadThread != null && !this.loadThread.finished) {
            return;
        }
        if (!this.hasChanges.get()) {
            ToastUtils.show(this, R.string.no_changes, 0, false);
            AppLogger.debugTagged("SQLiteAct", "Read only!");
            return;
        }
        final MessageDialog messageDialog = new MessageDialog(this, LocaleHelper.getString(R.string.commit_changes), LocaleHelper.getString(R.string.are_you_sure), 0);
        messageDialog.okListener = new ActionClickListener5(this, doFinish, (byte) 0);
        messageDialog.cancelListener = new ActionClickListener5(this, doFinish, (byte) 1);
        messageDialog.setPositiveButton(R.string.yes);
        messageDialog.setNegativeButton(R.string.no);
        messageDialog.setCancelVisible(true);
        messageDialog.show();
    }

    /**
     * Appends CSV records from inputStream to tableName inside one transaction, so any failure
     * rolls back every row of the run. decimalSeparator is used as the format's field delimiter
     * and columnSeparator as its quote character, with backslash as escape. Records wider than the
     * table first add TEXT columns. The outcome reaches the UI through mainHandler: UiTask2 kind
     * 27 with the result flag, or ActionTask4 with the failing line number.
     */
    public final void importCsv(final InputStream inputStream, final String tableName, final boolean hasHeaderRow, final char columnSeparator, final char decimalSeparator, final InterruptibleThread importThread) {
        final Handler mainHandler = this.mainHandler;
        List<ColumnInfo> columns = getColumns(tableName);

        final AtomicBoolean result = new AtomicBoolean(false);
        String line = null;
        // The header row counts as the first line
        int rowNumber = hasHeaderRow ? 1 : 0;
        boolean columnsAdded = false;
        try {
            this.database.beginTransaction();
            CSVFormat format = CSVFormat.newFormat(decimalSeparator)
                    .withQuote(columnSeparator)
                    .withEscape('\\');

            if (hasHeaderRow) {
                // withHeader without names takes the first record as the header, and
                // withSkipHeaderRecord keeps it out of the iteration.
                format = format.withHeader().withSkipHeaderRecord();
            }

            final Charset charset = Charsets.DEFAULT;
            csvReader = new CSVParser(new InputStreamReader(inputStream, charset), format);
            int newColumnCount = columns.size();
            final Iterator<CSVRecord> rows = this.csvReader.iterator();

            while (rows.hasNext()) {
                final CSVRecord row = rows.next();
                line = row.toString();
                final String[] values = row.values();
                final int requiredColumns = values.length;
                // Interruption is checked before each record and leaves through the catch path,
                // which rolls back the transaction.
                if (ThreadUtils.isInterrupted(importThread)) {
                    throw new InterruptedException();
                }
                // Extra fields add columns named Col plus a running number that starts after the
                // current column count and skips names already present: a two-column table meeting
                // a four-field record gets Col3 and Col4 when those names are free. The column
                // list is then re-read so this and later records see the new columns.
                if (columns.size() < requiredColumns) {
                    int addedColumns = columns.size();
                    while (addedColumns < requiredColumns) {
                        String columnName;
                        do {
                            ++newColumnCount;
                            columnName = "Col" + newColumnCount;
                        } while (columns.contains(new ColumnInfo(columnName)));
                        final String error = createOrAlterColumn(tableName, columnName, "TEXT", "", "", "", false);
                        if (error != null) {
                            throw new Exception(error);
                        }
                        ++addedColumns;
                    }
                    columns = getColumns(tableName);
                    columnsAdded = true;
                }
                final ContentValues contentValues = new ContentValues();
                // Fields map to table columns by position. An empty field becomes an empty string
                // in TEXT columns and NULL in all others, and every key goes through
                // quoteIdentifier.
                for (int col = 0; col < values.length; ++col) {
                    final ColumnInfo column = columns.get(col);
                    final String value = values[col];
                    if (!StringUtils2.isEmpty(value)) {
                        contentValues.put(quoteIdentifier(column.name), value);
                    } else {
                        if ("TEXT".equalsIgnoreCase(column.type)) {
                            contentValues.put(quoteIdentifier(column.name), "");
                        } else {
                            contentValues.putNull(quoteIdentifier(column.name));
                        }
                    }
                }
                // Conflict mode 4 is passed as is; any -1 return is treated as a failed row and
                // aborts the whole import.
                if (this.database.insertWithOnConflict(quoteIdentifier(tableName), null, contentValues, 4) == -1L) {
                    throw new Exception("Insert failed");
                }
                ++rowNumber;
            }
            IoUtils.closeQuietly(this.csvReader);
            // Marking success before endTransaction is what commits the inserts; the catch path
            // calls endTransaction without it, which rolls them back.
            this.database.setTransactionSuccessful();
            this.markWritable();
            this.database.endTransaction();
            result.set(true);
            // With a header row rowNumber starts at 1, so the success task is posted even when no
            // data record was inserted; without a header at least one row must have been inserted.
            if (rowNumber >= 1) {
                mainHandler.post(new UiTask2(this, result, (byte) 27));
            }
        } catch (Throwable error) {
            try {
                this.database.endTransaction();
                IoUtils.closeQuietly(this.csvReader);
                AppLogger.errorTagged("SQLiteAct", StringUtils2.stackTrace(error));
                if (!ThreadUtils.isCancellation(error)) {
                    // Turns the count of finished lines into the failing line: with a header and
                    // two inserted records rowNumber goes from 3 to 4, the fourth line of a file
                    // whose records each take one line. Only the first 100 characters of that
                    // record are logged.
                    rowNumber++;
                    final String linePart = line != null ? line.substring(0, Math.min(100, line.length())) : "";
                    AppLogger.errorTagged("SQLiteAct", "Error importing line " + rowNumber + " > " + linePart);
                    mainHandler.post(new ActionTask4(this, rowNumber, tableName, (byte) 4));
                }
            } finally {
                // If any columns were added, UiTask2 kind 27 is posted with the still-false result
                // even after a failure, besides the error task.
                if (columnsAdded) {
                    mainHandler.post(new UiTask2(this, result, (byte) 27));
                }
            }
        }
    }

    /**
     * Opens the insert or edit form for one row: values null means insert, otherwise values holds
     * the row's cells in column order. Column names and types come from the header that bindCursor
     * built, and the types are used only when their count matches the column list. The field at
     * scrollPosition is the only one given selection values and the true flag.
     */
    public final void showRowDialog(Object[] values, final int columnWidth, final int leftMargin, final int scrollPosition) {
        // A negative position means the grid shows baseQuery rather than a table, so there is no
        // table to write to.
        if (queryState.position < 0) {
            ToastUtils.show(this, R.string.not_possible, 0, false);
            return;
        }
        final String tableName = queryState.query;
        final boolean isInsert = values == null;
        final SortHeaderLayout headerLayoutData = this.headerLayout;
        final ArrayList columnDataList = headerLayoutData.columns;
        int[] columnTypes = (headerLayoutData.columnTypes != null && columnDataList != null && columnDataList.size() == headerLayoutData.columnTypes.length) ? headerLayoutData.columnTypes : null;

        if (isInsert) {
            values = new Object[columnDataList.size()];
        }

        final MessageDialog dialog = new MessageDialog(this, LocaleHelper.getString(isInsert ? R.string.insert : R.string.modify), null, 0);
        for (int columnIndex = 0; columnIndex < columnDataList.size(); ++columnIndex) {
            final String columnName = ((ColumnInfo) columnDataList.get(columnIndex)).name;
            final int type = (columnTypes != null && columnTypes.length > columnIndex) ? columnTypes[columnIndex] : 0;
            Object value = (isInsert || columnIndex >= values.length) ? null : values[columnIndex];
            // Empty cells show as an empty field when inserting but as the text NULL when editing.
            value = (value != null) ? value : (isInsert ? "" : "NULL");
            final String text = "" + value;
            // Integer and real columns (codes 1 and 2) get one input type, text and blob columns
            // (3 and 4) another, and NULL-typed or unknown columns plain text.
            final int inputType = (type == 1 || type == 2) ? 4098 : ((type == 3 || type == 4) ? 393217 : InputType.TYPE_CLASS_TEXT);
            final int selectionSize = (scrollPosition == columnIndex) ? 0 : -1;
            final int selectionMove = (scrollPosition == columnIndex) ? text.length() : -1;
            final MiEditText addedEdit = dialog.addInput(columnIndex, columnName, true, inputType, text, null, null, selectionSize, selectionMove, scrollPosition == columnIndex, -1, null, false, false);
            AccessibilityUtils.configureEditText(addedEdit, 0);
        }
        dialog.setOnDismissListener(new DismissRestorer(this, isInsert, columnWidth, leftMargin, (byte) 1));
        // OK and the negative button both go to RowEditListener; the two constructors differ only
        // in argument order, and for existing rows the negative button is Delete rather than
        // Cancel.
        dialog.okListener = new RowEditListener(this, isInsert, tableName, columnDataList, dialog, values);
        dialog.cancelListener = new RowEditListener(this, isInsert, dialog, tableName, columnDataList, values);
        dialog.dismissOnOk = false;
        dialog.dismissOnCancel = false;
        dialog.setPositiveButton(isInsert ? R.string.insert : R.string.update);
        dialog.setNegativeButton(isInsert ? R.string.cancel : R.string.delete);
        dialog.setCancelVisible(true);
        dialog.show();
    }

    /**
     * Publishes a query result: a negative index clears the table selection, filter and sort are
     * recorded, and the cursor is handed to DispatchTask2 on the handler. Only an unfiltered
     * result replaces queryState.cursor, closing the old one if it is a different object; a
     * filtered result leaves queryState.cursor as it was.
     */
    public final void updateCursorState(final int selectedIndex, final ConverterPair response, final String filter, final String sort) {
        final QueryState queryState = this.queryState;
        if (selectedIndex < 0) {
            queryState.position = -1;
            queryState.query = "";
        }
        queryState.name = filter;
        queryState.value = sort;

        final Cursor cursor = (Cursor) response.first;
        if (StringUtils2.isEmpty(filter)) {
            if (queryState.cursor != null && queryState.cursor != cursor) {
                IoUtils.closeQuietly(queryState.cursor);
            }
            queryState.cursor = cursor;
        }
        final DispatchTask2 task = new DispatchTask2(this, cursor, sort, selectedIndex);
        this.mainHandler.post(task);
    }

    /**
     * Ends an import run: hides the current toast, reports done or failed, interrupts loadThread,
     * and on success with isPaused true leaves through the superclass back handling, skipping the
     * commit prompt.
     */
    public final void onImportFinished(final AtomicBoolean result, final boolean isPaused) {
        ToastUtils.dismiss();
        if (result != null) {
            ToastUtils.show(this, result.get() ? R.string.done : R.string.failed, 0, false);
        }
        this.loadThread.interrupt();
        if (result.get()) {
            if (isPaused) {
                super.onBackPressed();
            }
        }
    }

    /**
     * Selects tableName, or the first non-metadata table when it is null, and loads it unfiltered;
     * an unknown name loads index 0, and an empty or unreadable list posts DispatchRunnable kind
     * 10 instead.
     */
    public final void showTable(final String tableName) {
        final int tableIndex = this.findTableIndex(tableName);
        if (tableIndex < 0 || this.tableNames.size() <= 0) {
            final DispatchRunnable runnable = new DispatchRunnable(this, (byte) 10);
            this.mainHandler.post(runnable);
            return;
        }
        this.loadTable(null, tableIndex, null);
    }

    /**
     * Called from onDestroy after the database is closed; only a writable database whose folder
     * path, with a slash added, starts with ItemUtils.getStoragePath() gets its folder synced.
     */
    public final void syncParentDir() {
        if (this.databaseFile != null && this.isWritable && (this.databaseFile.getParent() + "/").startsWith(ItemUtils.getStoragePath())) {
            FileUtils.syncFolder(this.databaseFile.getParent());
        }
    }

    /**
     * Close errors are logged, not thrown, and the field keeps pointing at the closed instance, so
     * openDatabase must run before the next query.
     */
    public final void closeDatabase() {
        try {
            if (this.database != null) {
                this.database.close();
            }
        } catch (Throwable e) {
            AppLogger.errorFormat("SQLiteAct", "CloseDB", StringUtils2.errorMessage(e));
        }
    }

    /**
     * Runs a query and returns a ConverterPair: first holds the cursor, moved to its first row
     * when it has any, and second holds the error message or null on success. On failure no cursor
     * is stored and the error is only logged at debug level.
     */
    public final ConverterPair rawQuery(final String query) {
        final ConverterPair result = new ConverterPair((byte) 29, false);
        try {
            final Cursor cursor = this.database.rawQuery(query, null);
            if (cursor != null) {
                result.first = cursor;
                if (cursor.getCount() > 0) {
                    cursor.moveToFirst();
                }
            }
            result.second = null;
        } catch (Throwable e) {
            result.second = StringUtils2.errorMessage(e);
            AppLogger.debugFormat("SQLiteAct", "ExecDB", result.second);
        }

        return result;
    }

    /**
     * Reopens databaseFile, trying read-write without localized collators first and read-only
     * second. setOpenFlags replaces the flags, so the read-only retry drops
     * NO_LOCALIZED_COLLATORS. If both attempts fail the activity finishes and database still
     * refers to the instance closed above. Being synchronized, it never overlaps loadTable on the
     * same activity.
     */
    public final synchronized void openDatabase() {
        this.closeDatabase();

        if (DeviceInfo.supportsOpenParams()) {
            final SQLiteDatabase.OpenParams.Builder openParamsBuilder = OpenParamsCompat.configure(OpenParamsCompat.initBuilder(new SQLiteDatabase.OpenParams.Builder())).setOpenFlags(SQLiteDatabase.NO_LOCALIZED_COLLATORS);
            try {
                this.database = SQLiteDatabase.openDatabase(this.databaseFile, openParamsBuilder.build());
            } catch (Throwable throwable) {
                try {
                    openParamsBuilder.setOpenFlags(SQLiteDatabase.OPEN_READONLY);
                    this.database = SQLiteDatabase.openDatabase(this.databaseFile, openParamsBuilder.build());
                } catch (Throwable e) {
                    AppLogger.errorTagged("SQLiteAct", StringUtils2.stackTrace(e));
                    this.finish();
                }
            }
        } else {
            try {
                this.database = SQLiteDatabase.openDatabase(this.databaseFile.getPath(), null, SQLiteDatabase.NO_LOCALIZED_COLLATORS);
            } catch (Throwable throwable) {
                try {
                    this.database = SQLiteDatabase.openDatabase(this.databaseFile.getPath(), null, SQLiteDatabase.OPEN_READONLY);
                } catch (Throwable e) {
                    AppLogger.errorTagged("SQLiteAct", StringUtils2.stackTrace(e));
                    this.finish();
                }
            }
        }
    }

    /**
     * Builds and runs the SELECT for a table index from tableCursor, or baseQuery for a negative
     * index, then passes the result to updateCursorState. filter is appended verbatim after a
     * space, so it must be a whole clause, and sort follows ORDER BY: table my items with filter
     * WHERE qty > 2 and sort name DESC gives SELECT * FROM `my items` WHERE qty > 2 ORDER BY name
     * DESC. Does nothing until findTableIndex has produced an open tableCursor.
     */
    public final synchronized void loadTable(final String filter, final int selectedTable, final String sort) {
        if (this.tableCursor == null || this.tableCursor.isClosed()) {
            return;
        }
        // The previous result cursor is closed before the new query runs.
        IoUtils.closeQuietly(this.queryState.cursor);
        String query;
        // An index is only used when tableCursor has rows; otherwise even a non-negative index
        // falls to the baseQuery branch.
        if (selectedTable >= 0 && this.tableCursor.getCount() > 0) {
            this.tableCursor.moveToPosition(selectedTable);
            final String tableName = this.tableCursor.getString(1);
            query = "SELECT * FROM " + quoteIdentifier(tableName) + (StringUtils2.isEmpty(filter) ? "" : (" " + filter)) + (StringUtils2.isEmpty(sort) ? "" : (" ORDER BY " + sort));

            final QueryState state = this.queryState;
            state.position = selectedTable;
            state.query = tableName;
        } else {
            final QueryState state = this.queryState;
            state.position = -1;
            state.query = "";
            query = this.baseQuery + (StringUtils2.isEmpty(filter) ? "" : (" " + filter)) + (StringUtils2.isEmpty(sort) ? "" : (" ORDER BY " + sort));
        }
        final ConverterPair response = this.rawQuery(query);
        this.updateCursorState(selectedTable, response, filter, sort);
    }

    /**
     * Runs one statement and returns null on success or the error message; bind values are copied
     * into a String array, so the list must hold only strings.
     */
    public final String execStatement(final String query, final ArrayList list) {
        try {
            if (list != null && list.size() > 0) {
                this.database.execSQL(query, list.toArray(new String[0]));
            } else {
                this.database.execSQL(query);
            }
            return null;
        } catch (Throwable e) {
            final String error = StringUtils2.errorMessage(e);
            AppLogger.debugFormat("SQLiteAct", "ExecDB", error);
            return error;
        }
    }

    @Override
    public final void onBackPressed() {
        // Pending changes turn the back press into a commit prompt, passing true as doFinish.
        if (this.hasChanges.get()) {
            confirmCommit(true);
            return;
        }
        super.onBackPressed();
    }

    @Override
    public final void onConfigurationChanged(final Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Keeps the grid at least as wide as the display after rotation or resize.
        dataGrid.setMinimumWidth(DisplayUtils.getDisplaySize().x);
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(ResourceIds.page_sqlite_editor);
        setTitle(LocaleHelper.getString(R.string.sqlite_editor));
        initToolbar(false, clickListener, R.string.exit);

        prefs = super.getPreferences(0);

        // Raise the CursorWindow size limit
        try {
            // Writes the platform's private static window-size field by reflection; when the field
            // is absent or blocked the exception is dropped and the platform's own size stays in
            // force.
            Field field = CursorWindow.class.getDeclaredField("sCursorWindowSize");
            field.setAccessible(true);
            field.set(null, 100 * 1024 * 1024); // 100 MB
        } catch (Throwable e) {
        }

        // The four bar buttons follow one pattern: a tag holding the label text, bar background,
        // icon, click and long-click listeners and a fixed width; only the overflow button is
        // narrowed by the inset.
        ImageView overflowBtn = (ImageView) findViewById(R.id.overflow);
        overflowBtn.setTag(LocaleHelper.getString(R.string.menu));
        ViewUtils.setBackground(overflowBtn, ThemeUtils.getBarButton());
        overflowBtn.setImageDrawable(ThemeUtils.buildActionDrawable(null, IconRes.button_overflow_main, false));
        overflowBtn.setScaleType(ImageView.ScaleType.CENTER);
        overflowBtn.setOnClickListener(clickListener);
        overflowBtn.setOnLongClickListener(super.longClickListener);
        overflowBtn.setLayoutParams(new LinearLayout.LayoutParams(DisplayUtils.barButtonWidth - DisplayUtils.barButtonInset, LinearLayout.LayoutParams.MATCH_PARENT));

        ImageView addBtn = (ImageView) findViewById(R.id.insert);
        addBtn.setTag(LocaleHelper.getString(R.string.insert));
        ViewUtils.setBackground(addBtn, ThemeUtils.getBarButton());
        addBtn.setImageDrawable(ThemeUtils.getTintedDrawable(IconRes.button_add, ThemeUtils.getColor("TINT_BAR_MAIN_ICONS", "#000000")));
        addBtn.setScaleType(ImageView.ScaleType.CENTER);
        addBtn.setOnClickListener(clickListener);
        addBtn.setOnLongClickListener(super.longClickListener);
        addBtn.setLayoutParams(new LinearLayout.LayoutParams(DisplayUtils.barButtonWidth, LinearLayout.LayoutParams.MATCH_PARENT));

        saveButton = (ImageView) findViewById(R.id.commit_changes);
        saveButton.setTag(LocaleHelper.getString(R.string.commit_changes));
        ViewUtils.setBackground(saveButton, ThemeUtils.getBarButton());
        saveButton.setImageDrawable(ThemeUtils.getTintedDrawable(IconRes.button_save, ThemeUtils.getColor("TINT_BAR_MAIN_ICONS", "#000000")));
        saveButton.setScaleType(ImageView.ScaleType.CENTER);
        saveButton.setOnClickListener(clickListener);
        saveButton.setOnLongClickListener(super.longClickListener);
        saveButton.setLayoutParams(new LinearLayout.LayoutParams(DisplayUtils.barButtonWidth, LinearLayout.LayoutParams.MATCH_PARENT));
        // Starts hidden; nothing in onCreate shows it.
        saveButton.setVisibility(android.view.View.GONE);

        ImageView filterButton = (ImageView) findViewById(R.id.filter);
        filterButton.setTag(LocaleHelper.getString(R.string.filter));
        ViewUtils.setBackground(filterButton, ThemeUtils.getBarButton());
        filterButton.setImageDrawable(ThemeUtils.getTintedDrawable(IconRes.button_search, ThemeUtils.getColor("TINT_BAR_MAIN_ICONS", "#000000")));
        filterButton.setScaleType(ImageView.ScaleType.CENTER);
        filterButton.setOnClickListener(clickListener);
        filterButton.setOnLongClickListener(super.longClickListener);
        filterButton.setLayoutParams(new LinearLayout.LayoutParams(DisplayUtils.barButtonWidth, LinearLayout.LayoutParams.MATCH_PARENT));

        // The navigation spinner carries the title and subtitle views shown in the bar.
        MiSpinner replaceButton = (MiSpinner) findViewById(R.id.navigation);
        replaceButton.setRippleColor(ThemeUtils.getColor("HIGHLIGHT_BAR_MAIN_BUTTONS", "#000000"));
        ViewUtils.setBackground(replaceButton, ThemeUtils.getBarButton());
        replaceButton.setIndicator(ThemeUtils.getDrawable(IconRes.sign_arrow_main_bar, false, false), false);
        replaceButton.setOnClickListener(clickListener);
        titleView = (TextView) replaceButton.findViewById(R.id.title);
        titleView.setTypeface(ThemeUtils.primaryTypeface);
        titleView.setTextColor(ThemeUtils.getColor("TEXT_BAR_MAIN_PRIMARY", "#000000"));
        titleView.setTextSize(0, DisplayUtils.textSizePrimary);
        subtitleView = (TextView) replaceButton.findViewById(R.id.descr);
        subtitleView.setTypeface(ThemeUtils.secondaryTypeface);
        subtitleView.setTextColor(ThemeUtils.getColor("TEXT_BAR_MAIN_SECONDARY", "#000000"));
        subtitleView.setTextSize(0, DisplayUtils.textSizeSecondary);

        final ViewGroup containerView = (ViewGroup) findViewById(R.id.main_page);

        // View tree: refreshLayout holds a HorizontalScrollView, which holds a vertical
        // LinearLayout with the header above the grid, so header and rows scroll sideways together
        // while the grid scrolls its rows by itself.
        refreshLayout = new SlidingPanelHost(this);
        refreshLayout.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
        refreshLayout.setProgressOffset(refreshLayout.getTop() - refreshLayout.getProgressCircleDiameter() - DisplayUtils.padding, DisplayUtils.padding * 4 + refreshLayout.getTop());
        refreshLayout.setProgressBackgroundColorSchemeColor(ThemeUtils.getColor("TINT_POPUP_BG", "#000000"));
        refreshLayout.setColorSchemeColors(new int[]{
                ThemeUtils.getColor("TINT_PROGRESS_BAR", "#000000")
        });
        // Pull-to-refresh, header sorting and the adapter factory in bindCursor each get their own
        // DbFileSource instance.
        refreshLayout.setOnRefreshListener(new DbFileSource(this));
        containerView.addView(refreshLayout);

        refreshLayout.setNestedScrollingEnabled(true);
        final HorizontalScrollView horizontalScrollView = new HorizontalScrollView(this);
        horizontalScrollView.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        refreshLayout.addView(horizontalScrollView);

        final LinearLayout contentLayout = new LinearLayout(this);
        contentLayout.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
        contentLayout.setOrientation(LinearLayout.VERTICAL);
        horizontalScrollView.addView(contentLayout);

        headerLayout = new SortHeaderLayout(this);
        headerLayout.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, DisplayUtils.headerHeight));
        headerLayout.sortListener = new DbFileSource(this);
        contentLayout.addView(headerLayout);

        dataGrid = new ParentView(this, 0);
        dataGrid.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
        dataGrid.setClipToPadding(false);
        dataGrid.setMinimumWidth(DisplayUtils.getDisplaySize().x);
        dataGrid.setLayoutManager(new Cursor2());
        dataGrid.setItemAnimator(null);
        dataGrid.setVerticalScrollBarEnabled(true);
        dataGrid.setItemViewCacheSize(10);
        dataGrid.setPadding(0, 0, 0, 0);
        dataGrid.setFadingEdgeLength(0);
        AccessibilityUtils.configureList(dataGrid, 0);

        Drawable divider = ThemeUtils.getDrawable(IconRes.grid_column_divider, true, false);
        final DividerDecoration decorator = new DividerDecoration(this);
        final Drawable dividerDrawable = divider != null ? divider.mutate() : null;
        // Without a divider drawable ErrorThrower.fail runs and onCreate returns early, so the
        // grid is never added and no intent is processed.
        if (dividerDrawable != null) {
            decorator.divider = dividerDrawable;
            dataGrid.addDecoration(decorator);
        } else {
            ErrorThrower.fail("Drawable cannot be null.");
            return;
        }

        final int s = ThemeUtils.getColor("TINT_SCROLL_THUMBS", "#000000");
        // The grid keeps a reference to the scroller that moves it sideways.
        dataGrid.horizontalScroll = horizontalScrollView;
        dataGrid.setThumbColor(s);
        dataGrid.setTrackColor(ThemeUtils.getColor("TINT_PROGRESS_TRACK", "#000000"));
        dataGrid.setPopupBgColor(s);
        dataGrid.setPopupTextColor(ThemeUtils.getColor("TEXT_SCROLL_OVERLAY", "#000000"));
        contentLayout.addView(dataGrid);

        final Intent intent = getIntent();
        // Any earlier intent worker is interrupted before UiTask2 kind 28 processes this intent on
        // a new InterruptibleThread; onNewIntent repeats the same steps.
        if (this.intentThread != null && !this.intentThread.isInterrupted()) {
            this.intentThread.interrupt();
        }
        final UiTask2 task = new UiTask2(this, intent, (byte) 28);
        this.intentThread = new InterruptibleThread(task);
        this.intentThread.start();
    }

    @Override
    public final void onDestroy() {
        // Teardown order: stop the intent worker, close both cursors, close the database, and only
        // then sync the parent folder, so the sync runs on the closed file.
        if (this.intentThread != null && !this.intentThread.isInterrupted()) {
            this.intentThread.interrupt();
        }
        final QueryState queryState = this.queryState;
        if (queryState != null) {
            IoUtils.closeQuietly(queryState.cursor);
        }
        IoUtils.closeQuietly(this.tableCursor);
        this.closeDatabase();
        this.syncParentDir();
        super.onDestroy();
    }

    @Override
    public final void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        if (this.intentThread != null && !this.intentThread.isInterrupted()) {
            this.intentThread.interrupt();
        }

        final UiTask2 task = new UiTask2(this, intent, (byte) 28);
        this.intentThread = new InterruptibleThread(task);
        this.intentThread.start();
    }

    @Override
    public final void onPause() {
        // Only a database with a known file and isWritable false has its file entry passed to
        // DeviceInfo.removed.
        if (!this.isWritable && this.databaseFile != null) {
            DeviceInfo.removed(FileUtils.getEntry(databaseFile));
        }
        super.onPause();
    }

    // Rethrows checked exceptions from the writer without declaring them
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The unchecked cast to a type parameter is erased, so any throwable passes through
        // unchanged; the RuntimeException return type lets callers write throw sneakyThrow(e) so
        // the compiler sees that branch end.
        throw (T) thrown;
    }
}
