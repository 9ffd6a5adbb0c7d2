/*
 * Handles the confirm click of a column dialog in the SQLite editor. After the name and, when
 * notNullBox is checked, the default value pass validation, it builds the column parts from the
 * widgets and passes them to the activity's createOrAlterColumn. A non-null result is shown as a
 * toast and the dialogs stay open. Otherwise a done toast appears, the table is shown or reloaded,
 * and the dialogs close.
 */
package libs;

import android.widget.CheckBox;
import android.widget.EditText;

import com.fenbemex.activities.SQLiteEditorActivity;
import com.fenbemex.beta.R;
import com.fenbemex.widgets.MiCombo;
import com.fenbemex.widgets.MiEditText;

public final class SqlExecuteClickListener implements android.view.View.OnClickListener
{
    public final MiEditText nameEdit;
    public final CheckBox notNullBox;
    public final SQLiteEditorActivity activity;
    public final String tableName;
    public final MiCombo typeCombo;
    public final CheckBox constraintBox;
    public final boolean insertMode;
    public final MessageDialog messageDialog;

    public SqlExecuteClickListener(SQLiteEditorActivity sQLiteEditorActivity, boolean z, MiEditText miEditText, CheckBox checkBox, String str, MiCombo miCombo, CheckBox checkBox2, boolean z2, MessageDialog messageDialog, BaseDialog baseDialog)
    {
        this.activity = sQLiteEditorActivity;
        this.insertMode = z;
        this.nameEdit = miEditText;
        this.notNullBox = checkBox;
        this.tableName = str;
        this.typeCombo = miCombo;
        this.constraintBox = checkBox2;
        this.createMode = z2;
        this.messageDialog = messageDialog;
        this.parentDialog = baseDialog;
    }

    @Override  // android.view.View$OnClickListener
    public final void onClick(android.view.View view)
    {
        // The click does nothing when insertMode is set or when either validateNotEmpty call
        // returns true; the default-value check runs only when notNullBox is checked.
        if(this.insertMode || BaseDialog.validateNotEmpty(this.activity, this.nameEdit, R.string.enter_name) ||
            this.notNullBox.isChecked() && BaseDialog.validateNotEmpty(this.activity, this.activity.defaultValueEdit, R.string.def))
                return;

        // The default value comes from the view that BaseDialog.findSiblingView finds near the
        // clicked view for R.string.def.
        EditText miEditText = (EditText)BaseDialog.findSiblingView(view, R.string.def);
        // Concatenating with an empty string turns a null text into "null" instead of failing.
        String queryString = ("" + nameEdit.getText()).trim();
        String typeString = "" + typeCombo.getSelectedItem();
        String defaultValue = ErrorUtils.appendEditableText(miEditText, new StringBuilder(), "");
        // A checked box contributes its own label plus a space, so a box labelled UNIQUE gives
        // "UNIQUE "; an unchecked box gives an empty string.
        String constraintPrefix = constraintBox.isChecked() ? constraintBox.getText() + " " : "";
        String notNullPrefix = notNullBox.isChecked() ? notNullBox.getText() + " " : "";

        String resultMessage = activity.createOrAlterColumn(tableName, queryString, typeString, defaultValue, constraintPrefix, notNullPrefix, createMode);
        // Any toast still showing is cancelled before the result is displayed.
        ToastUtils.cancel();

        if (resultMessage != null)
        {
            ToastUtils.show(activity, resultMessage, 0, false);
            return;
        }
        ToastUtils.show(activity, R.string.done, 0, false);
        // A create shows the table, while an edit reloads only when the current query state names
        // the same table.
        if (createMode)
        {
            activity.showTable(tableName);
        } else
        {
            QueryState queryState = activity.queryState;
            if (queryState != null && tableName.equals(queryState.query))
                activity.reloadTable();
        }
        // The dialogs close only on success, so after an error they stay open for another attempt.
        messageDialog.dismiss();
        if (parentDialog != null)
            parentDialog.dismiss();
    }

    public final BaseDialog parentDialog;

    public final boolean createMode;
}
