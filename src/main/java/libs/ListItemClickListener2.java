/*
 * Handles taps in two lists of the SQLite editor, chosen by the mode byte. Mode 0 switches the
 * default-value field between signed numbers and text; any other mode loads the tapped table or,
 * for the extra row after the last table, opens a dialog asking for a new table name. The popup is
 * dismissed after a tap in that table list either way.
 */
package libs;

import android.widget.AdapterView;

import com.fenbemex.activities.SQLiteEditorActivity;
import com.fenbemex.beta.R;
import com.fenbemex.widgets.MiEditText;

public final class ListItemClickListener2 implements AdapterView.OnItemClickListener {
    public final byte mode;
    public final SQLiteEditorActivity activity;
    public ListItemClickListener2(SQLiteEditorActivity sqLiteEditorActivity, byte mode) {
        this.mode = mode;
        this.activity = sqLiteEditorActivity;
    }

    @Override
    public final void onItemClick(AdapterView<?> adapterView, android.view.View view, int position, long id) {
        byte currentMode = this.mode;
        SQLiteEditorActivity editorActivity = activity;
        switch (currentMode) {
            default: {
                int defaultFlag = SQLiteEditorActivity.MODE_DEFAULT;
                // A position equal to the table count is the row after the last table.
                if (position != editorActivity.tableNames.size()) {
                    editorActivity.loadTable(null, position, null);
                } else {
                    SQLiteEditorActivity sqLiteEditorActivity = editorActivity;
                    BaseDialog baseDialog = new MessageDialog(sqLiteEditorActivity, LocaleHelper.getString(R.string.new_table), null, 0x0);
                    baseDialog.addInputTo(R.string.enter_name, 0x1, null, BaseDialog.fileNameFilters(), -0x1, -0x1, true, true);
                    baseDialog.okListener = new ClickHandler(sqLiteEditorActivity, baseDialog, (byte) 0x13);
                    // OK does not close the dialog by itself.
                    baseDialog.dismissOnOk = false;
                    baseDialog.setOkTextRes(R.string.add);
                    baseDialog.setCancelVisible(true);
                    baseDialog.show();
                }
                editorActivity.popup.dismiss();
                break;
            }
            case 0: {
                int defaultFlag = SQLiteEditorActivity.MODE_DEFAULT;
                // Nothing happens when no default-value field exists.
                if (editorActivity.defaultValueEdit != null) {
                    MiEditText defaultValueEdit = editorActivity.defaultValueEdit;
                    int inputType;
                    if (position == 1) {
                        // Position 1 selects 4098, TYPE_CLASS_NUMBER with TYPE_NUMBER_FLAG_SIGNED;
                        // any other position selects 1, TYPE_CLASS_TEXT.
                        inputType = 4098;
                    } else {
                        inputType = 1;
                    }
                    defaultValueEdit.setInputType(inputType);
                    editorActivity.defaultValueEdit.requestFocus();
                }

                break;
            }
        }
    }
}
