/*
 * Handles the click on a table option in the SQLite editor: action 0 renames the table to the name
 * typed in a sibling field, and any other action drops it. Both run their SQL through
 * execStatement, which returns null on success or an error text otherwise. On success the table
 * index is refreshed, both dialogs close, and the editor shows the renamed table or none.
 */
package libs;

import com.fenbemex.activities.SQLiteEditorActivity;

/**
 * Listener for table operations (drop, rename)
 */
public final class TableActionListener implements android.view.View.OnClickListener {

    public final byte action;
    public final com.fenbemex.activities.SQLiteEditorActivity activity;
    public final java.lang.String tableName;
    public final libs.MessageDialog dialog;
    public final libs.OptionDialog option;

    public TableActionListener(com.fenbemex.activities.SQLiteEditorActivity activity,
                               java.lang.String tableName,
                               libs.MessageDialog dialog,
                               libs.OptionDialog option,
                               byte action) {
        this.action = action;
        this.activity = activity;
        this.tableName = tableName;
        this.dialog = dialog;
        this.option = option;
    }

    @Override
    public void onClick(android.view.View v) {
        switch (action) {
            case 0:
            {
                // Rename table
                android.widget.EditText nameInput = (android.widget.EditText) libs.BaseDialog.findSiblingView(v, com.fenbemex.beta.R.string.enter_name);
                // Only when validateNotEmpty returns false does the rename go ahead; true leaves both
                // dialogs open.
                if (!libs.BaseDialog.validateNotEmpty(activity, nameInput, com.fenbemex.beta.R.string.enter_name)) {
                    java.lang.String newName = libs.MiscUtils.appendText(nameInput, new java.lang.StringBuilder(), "");
                    // Both names go through quoteIdentifier. A null result from execStatement counts
                    // as success; any other value is shown as the error text.
                    java.lang.String error = activity.execStatement("ALTER TABLE " + SQLiteEditorActivity.quoteIdentifier(tableName) + " RENAME TO " + SQLiteEditorActivity.quoteIdentifier(newName), null);
                    // Any toast still on screen is cancelled before the result is shown.
                    libs.ToastUtils.cancel();
                    if (error == null) {
                        libs.ToastUtils.show(activity, com.fenbemex.beta.R.string.done, 0, false);
                        activity.findTableIndex(null);
                        dialog.dismiss();
                        option.dismiss();
                        // The editor then shows the table under its new name.
                        activity.showTable(newName);
                    } else {
                        // On failure both dialogs stay open, so the user can try another name.
                        libs.ToastUtils.show(activity, error, 0, false);
                    }
                }
                break;
            }
            default:
            {
                // Drop table
                java.lang.String error = activity.execStatement("DROP TABLE IF EXISTS " + SQLiteEditorActivity.quoteIdentifier(tableName), null);
                libs.ToastUtils.cancel();
                if (error == null) {
                    libs.ToastUtils.show(activity, com.fenbemex.beta.R.string.done, 0, false);
                    activity.findTableIndex(null);
                    dialog.dismiss();
                    option.dismiss();
                    // showTable gets null because the dropped table no longer exists.
                    activity.showTable(null);
                } else {
                    libs.ToastUtils.show(activity, error, 0, false);
                }
                break;
            }
        }
    }
}
