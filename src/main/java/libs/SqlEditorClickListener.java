/*
 * Routes a click in the SQLite editor to one action chosen by actionType. The action works on
 * targetName and receives the option dialog that opened it. Type 1 opens the column dialog and
 * type 2 asks for delete confirmation. Type 0 and any other value open the rename dialog.
 */
package libs;

import android.view.View;

import com.fenbemex.activities.SQLiteEditorActivity;

import com.fenbemex.beta.R;
import java.lang.String;

public final class SqlEditorClickListener implements View.OnClickListener {
    public final byte actionType;

    public final SQLiteEditorActivity activity;

    public final String targetName;

    public final OptionDialog dialog;

    public SqlEditorClickListener(SQLiteEditorActivity sQLiteEditorActivity, String str, OptionDialog optionDialog, byte b) {
        this.actionType = b;
        this.activity = sQLiteEditorActivity;
        this.targetName = str;
        this.dialog = optionDialog;
    }

    @Override
    public final void onClick(View view) {
        byte b = this.actionType;
        OptionDialog optionDialog = this.dialog;
        String str = this.targetName;
        SQLiteEditorActivity sQLiteEditorActivity = this.activity;
        switch (b) {
            case 0: {
                int flag = SQLiteEditorActivity.MODE_DEFAULT;
                sQLiteEditorActivity.showRenameDialog(str, optionDialog);
                break;
            }
            case 1: {
                int flag = SQLiteEditorActivity.MODE_DEFAULT;
                sQLiteEditorActivity.showColumnDialog(str, false, null, optionDialog);
                break;
            }
            case 2: {
                int flag = SQLiteEditorActivity.MODE_DEFAULT;
                // OK goes to a TableActionListener of kind 1, which is given the target, this
                // dialog and the option dialog, with dismissOnOk turned off. Cancel goes to an
                // ItemRemoveClickListener of kind 4, and the dialog can also be cancelled
                // directly.
                MessageDialog messageDialog = new MessageDialog(sQLiteEditorActivity, LocaleHelper.getString(R.string.delete), LocaleHelper.getString(R.string.are_you_sure), 0);
                messageDialog.okListener = new TableActionListener(sQLiteEditorActivity, str, messageDialog, optionDialog, (byte) 1);
                messageDialog.cancelListener = new ItemRemoveClickListener((byte) 4);
                messageDialog.dismissOnOk = false;
                messageDialog.setOkTextRes(R.string.yes);
                messageDialog.setCancelTextRes(R.string.no);
                messageDialog.setCancelable(true);
                messageDialog.show();
                break;
            }
            default: {
                int flag = SQLiteEditorActivity.MODE_DEFAULT;
                sQLiteEditorActivity.showRenameDialog(str, optionDialog);
                break;
            }
        }
    }
}
