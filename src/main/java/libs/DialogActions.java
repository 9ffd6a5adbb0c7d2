package libs;

import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import java.util.regex.Pattern;

import com.fenbemex.activities.CodeEditorActivity;
import com.fenbemex.beta.R;

/**
 * The buttons of the code editor's dialogs, by kind: 0 and 1 are yes and no of the unsaved-changes
 * dialog (save and close, or close without saving); 2 and 3 are go and cancel of the find dialog;
 * 4 and 5 go and cancel of the replace dialog. Go reads the dialog's fields, which carry their
 * label's string id as view id, disables the pressed button and hands the search to
 * CodeEditorActivity.performSearch, which enables it again.
 */
public final class DialogActions implements View.OnClickListener {
    public final CodeEditorActivity activity;
    public final CodeEditorView editor;
    public final byte kind;

    public DialogActions(CodeEditorActivity activity, CodeEditorView editor, byte kind) {
        this.activity = activity;
        this.editor = editor;
        this.kind = kind;
    }

    @Override
    public final void onClick(View view) {
        switch (kind) {
            case 0:
                activity.saveInBackground(editor, true);
                return;
            case 1:
                activity.closeEditor(editor);
                return;
            case 2:
            case 4: {
                MessageDialog dialog = activity.findDialog;
                if (dialog == null) {
                    return;
                }
                String query = textOf(dialog, R.string.enter_text);
                if (StringUtils2.isEmpty(query)) {
                    ToastUtils.show(R.string.enter_text);
                    return;
                }
                boolean replace = kind == 4;
                String replacement = replace ? textOf(dialog, R.string.replace) : null;
                if (view != null) {
                    view.setEnabled(false);
                }
                // Whole words search as a regex between word boundaries, as the text editor's does.
                boolean words = isChecked(dialog, R.string.words);
                boolean regex = isChecked(dialog, R.string.regex);
                String term = words && !regex ? Pattern.quote(query) : query;
                activity.performSearch(editor, words ? "\\b" + term + "\\b" : query, isChecked(dialog, R.string.match_case),
                        words || regex, replace, replace && isChecked(dialog, R.string.replace_all),
                        replacement, view);
                return;
            }
            default:
                if (activity.findDialog != null) {
                    activity.findDialog.dismiss();
                }
                activity.exitSearchMode(editor);
        }
    }

    private static String textOf(MessageDialog dialog, int id) {
        View v = dialog.findViewById(id);
        return v instanceof TextView ? String.valueOf(((TextView) v).getText()) : "";
    }

    private static boolean isChecked(MessageDialog dialog, int id) {
        View v = dialog.findViewById(id);
        return v instanceof CheckBox && ((CheckBox) v).isChecked();
    }
}
