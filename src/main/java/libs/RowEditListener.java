/*
 * One click handler serves three dialog buttons, chosen by the kind byte that each constructor
 * sets. Kind 0 builds a parameterised INSERT or UPDATE from the dialog's edit fields and runs it
 * in the SQLite editor. Kind 1 closes an insert dialog or asks for confirmation before acting on
 * the edited row. Kind 2 applies a file browser's save-or-copy choice and can store a remember
 * flag. The shared fields hold values of different types for each kind, and onClick casts them
 * back.
 */
package libs;

import android.view.KeyEvent;
import android.view.View;
import android.widget.CheckBox;

import com.fenbemex.AppImpl;
import com.fenbemex.activities.SQLiteEditorActivity;
import com.fenbemex.beta.R;
import com.fenbemex.widgets.MiEditText;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;

public final class RowEditListener implements View.OnClickListener {
    /**
     * kind selects the onClick branch. The other fields are typed Object because what they hold
     * depends on it.
     */
    public final byte kind;
    public final Object owner;
    /**
     * For kinds 0 and 1, true means the dialog adds a new row instead of editing an existing one.
     * Kind 2 passes it straight to saveOrCopy.
     */
    public final boolean insert;
    /**
     * For kind 2 this holds the storage key under which the remember choice is saved.
     */
    public final String tableName;
    public final Object columns;
    public final KeyEvent.Callback callback;
    /**
     * For kinds 0 and 1 this holds the row's original values, one per column, used to find that
     * row. For kind 2 it is a FileEntry7.
     */
    public final Object extra;

    /**
     * Listener for the save button: arrayList is the column list and objArr holds the row's
     * original values in column order.
     */
    public RowEditListener(SQLiteEditorActivity sQLiteEditorActivity, boolean z, String str, ArrayList arrayList, MessageDialog messageDialog, Object[] objArr) {
        this.kind = (byte) 0;
        this.owner = sQLiteEditorActivity;
        this.insert = z;
        this.tableName = str;
        this.columns = arrayList;
        this.callback = messageDialog;
        this.extra = objArr;
    }

    /**
     * Takes the same arguments as the save constructor, but in a different order, and that order
     * alone selects kind 1.
     */
    public RowEditListener(SQLiteEditorActivity sQLiteEditorActivity, boolean z, MessageDialog messageDialog, String str, ArrayList arrayList, Object[] objArr) {
        this.kind = (byte) 1;
        this.owner = sQLiteEditorActivity;
        this.insert = z;
        this.callback = messageDialog;
        this.tableName = str;
        this.columns = arrayList;
        this.extra = objArr;
    }

    /**
     * File browser listener. str is the key stored when the remember box is checked, and z is
     * passed on to saveOrCopy.
     */
    public RowEditListener(BrowseDrawerController fileBrowser, String str, LinkedHashSet linkedHashSet, CheckGroup checkGroup, FileEntry7 fileEntry7, boolean z) {
        this.kind = (byte) 2;
        this.owner = fileBrowser;
        this.tableName = str;
        this.columns = linkedHashSet;
        this.callback = checkGroup;
        this.extra = fileEntry7;
        this.insert = z;
    }

    @Override
    public final void onClick(View view) {
        String nextInput;
        switch (this.kind) {
            case (byte) 0:
                // Insert a new row or update the edited one
                SQLiteEditorActivity sQLiteEditorActivity = (SQLiteEditorActivity) this.owner;
                QueryState queryState = sQLiteEditorActivity.queryState;
                List list = (List) this.columns;
                MessageDialog messageDialog = (MessageDialog) this.callback;
                Object[] objArr = (Object[]) this.extra;
                int flag = SQLiteEditorActivity.MODE_DEFAULT;
                try {
                    int index;
                    if (this.insert) {
                        // INSERT takes its column names from headerLayout.columns by position and
                        // uses list only for the count, so both must share order and length.
                        nextInput = "INSERT INTO " + SQLiteEditorActivity.quoteIdentifier(this.tableName) + "(";
                        for (index = 0; index < list.size(); index++) {
                            nextInput = nextInput + SQLiteEditorActivity.quoteIdentifier(((ColumnInfo) sQLiteEditorActivity.headerLayout.columns.get(index)).name);
                            if (index != list.size() - 1) {
                                nextInput = nextInput + ",";
                            }
                        }
                        nextInput = nextInput + ") VALUES (";
                        ArrayList arrayList = new ArrayList();
                        for (index = 0; index < list.size(); index++) {
                            // findSiblingView(view, index) fetches the index-th edit field. The
                            // field order must match the column order, or values land in the wrong
                            // columns.
                            String obj = ((MiEditText) BaseDialog.findSiblingView(view, index)).getText().toString();
                            // NULL typed in any letter case writes SQL NULL. Every other entry
                            // becomes a bound ? parameter, so the typed text never enters the SQL
                            // string. Example: fields "5", "null", "x" give VALUES (?,NULL,?) with
                            // binds ["5","x"].
                            if (obj.equalsIgnoreCase("NULL")) {
                                nextInput = nextInput + "NULL";
                            } else {
                                nextInput = nextInput + "?";
                                arrayList.add(obj);
                            }
                            if (index != list.size() - 1) {
                                nextInput = nextInput + ",";
                            } else {
                                nextInput = nextInput + ") ";
                            }
                        }
                        // A null result from execStatement is taken as success. Any other result
                        // is shown as a toast, and the dialog stays open so the values can be
                        // corrected.
                        nextInput = sQLiteEditorActivity.execStatement(nextInput, arrayList);
                        if (nextInput == null) {
                            // On success the table is reloaded with the saved name, position and
                            // value so the change is visible, and only then is the dialog
                            // dismissed.
                            sQLiteEditorActivity.markWritable();
                            ToastUtils.cancel();
                            ToastUtils.show(sQLiteEditorActivity, R.string.done, 0, false);
                            sQLiteEditorActivity.loadTable(queryState.name, queryState.position, queryState.value);
                            messageDialog.dismiss();
                            return;
                        }
                        ToastUtils.cancel();
                        ToastUtils.show(sQLiteEditorActivity, nextInput, 0, false);
                        return;
                    }
                    // UPDATE sets every column from its edit field, with the same NULL rule as the
                    // insert.
                    nextInput = "UPDATE " + SQLiteEditorActivity.quoteIdentifier(this.tableName) + " SET ";
                    ArrayList arrayList2 = new ArrayList();
                    for (index = 0; index < list.size(); index++) {
                        String obj2 = ((MiEditText) BaseDialog.findSiblingView(view, index)).getText().toString();
                        nextInput = nextInput + SQLiteEditorActivity.quoteIdentifier(((ColumnInfo) list.get(index)).name);
                        if (obj2.equalsIgnoreCase("NULL")) {
                            nextInput = nextInput + "=NULL ";
                        } else {
                            nextInput = nextInput + "=?";
                            arrayList2.add(obj2);
                        }
                        if (index != list.size() - 1) {
                            nextInput = nextInput + ",";
                        }
                    }
                    // WHERE matches the row on all of its original values. A non-null value binds
                    // as =?, and a null one needs IS NULL because =NULL matches nothing in SQL.
                    // The WHERE binds follow the SET binds in arrayList2, the same order as their
                    // ? marks. Example: columns a,b with new "1","NULL" and old 7,null give,
                    // spacing aside, SET a=?,b=NULL WHERE a=? AND b IS NULL with binds ["1","7"].
                    String str = nextInput + " WHERE ";
                    for (index = 0; index < list.size(); index++) {
                        Object obj3 = objArr[index];
                        str = str + SQLiteEditorActivity.quoteIdentifier(((ColumnInfo) list.get(index)).name);
                        if (obj3 != null) {
                            str = str + "=? ";
                            // The old value is bound as its String.valueOf text.
                            arrayList2.add(String.valueOf(obj3));
                        } else {
                            str = str + " IS NULL ";
                        }
                        if (index != list.size() - 1) {
                            str = str + " AND ";
                        }
                    }
                    nextInput = sQLiteEditorActivity.execStatement(str, arrayList2);
                    if (nextInput == null) {
                        sQLiteEditorActivity.markWritable();
                        ToastUtils.cancel();
                        ToastUtils.show(sQLiteEditorActivity, R.string.done, 0, false);
                        sQLiteEditorActivity.loadTable(queryState.name, queryState.position, queryState.value);
                        messageDialog.dismiss();
                        return;
                    }
                    ToastUtils.cancel();
                    ToastUtils.show(sQLiteEditorActivity, nextInput, 0, false);
                    return;
                } catch (Throwable e) {
                    AppLogger.debugFormat("SQLiteAct", "OUID", StringUtils2.getStackTrace(e));
                    return;
                }
            case (byte) 1:
                // Close the dialog or ask before deleting the row
                SQLiteEditorActivity sQLiteEditorActivity2 = (SQLiteEditorActivity) this.owner;
                MessageDialog messageDialog2 = (MessageDialog) this.callback;
                String str2 = this.tableName;
                List list2 = (List) this.columns;
                Object[] objArr2 = (Object[]) this.extra;
                int flag2 = SQLiteEditorActivity.MODE_DEFAULT;
                // In insert mode there is no stored row, so this button only closes the dialog.
                if (this.insert) {
                    messageDialog2.dismiss();
                    return;
                }
                // For an existing row a Yes/No dialog opens. Its Yes button hands the table,
                // columns, original values and the edit dialog to ClickListener2 with kind 6.
                MessageDialog messageDialog3 = new MessageDialog(sQLiteEditorActivity2, LocaleHelper.getString(R.string.delete), LocaleHelper.getString(R.string.are_you_sure), 0);
                messageDialog3.okListener = new ClickListener2(sQLiteEditorActivity2, str2, list2, objArr2, messageDialog2, (byte) 6);
                messageDialog3.setPositiveButton(R.string.yes);
                messageDialog3.setNegativeButton(R.string.no);
                messageDialog3.setCancelable(true);
                messageDialog3.showForced(false);
                return;
            default:
                BrowseDrawerController fileBrowser = (BrowseDrawerController) this.owner;
                LinkedHashSet linkedHashSet = (LinkedHashSet) this.columns;
                CheckGroup checkGroup = (CheckGroup) this.callback;
                FileEntry7 fileEntry7 = (FileEntry7) this.extra;
                // The remember checkbox is looked up with R.string.remember as its id. If it is
                // missing or unchecked, nothing is stored.
                CheckBox checkBox = (CheckBox) BaseDialog.findSiblingView(view, R.string.remember);
                if (!(checkBox == null || !checkBox.isChecked())) {
                    AppImpl.storage.put(this.tableName, "1");
                }
                int checkedRadioButtonId = checkGroup.getCheckedRadioButtonId();
                // Radio ids of 1000 or more are replaced by the hash of the string resource with
                // that id. Lower ids are passed through unchanged as the chosen option.
                fileBrowser.saveOrCopy(linkedHashSet,
                        checkedRadioButtonId >= 1000 ? StringUtils2.hashString(LocaleHelper.getString(checkedRadioButtonId)) : checkedRadioButtonId,
                        false, fileEntry7, this.insert, true, false);
                return;
        }
    }
}
