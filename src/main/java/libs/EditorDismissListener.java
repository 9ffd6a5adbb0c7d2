/*
 * Dismiss callback for a dialog shown from TextEditorActivity. Unless the dialog was cancelled, it
 * restores the editor's state from the captured id and num. It does this only while the activity's
 * save button is disabled.
 */
package libs;

import android.content.DialogInterface;

import com.fenbemex.activities.TextEditorActivity;
import com.fenbemex.widgets.MiEditor;

public final class EditorDismissListener implements DialogInterface.OnDismissListener {
    public final TextEditorActivity activity;
    public final boolean cancelled;
    public final MiEditor editor;
    public final long id;
    public final int num;

    
    public EditorDismissListener(TextEditorActivity activity, boolean cancelled, MiEditor miEditor, long id, int num) {
        this.activity = activity;
        this.cancelled = cancelled;
        this.editor = miEditor;
        this.id = id;
        this.num = num;
    }

    @Override
    public final void onDismiss(DialogInterface dialogInterface) {
        int i = TextEditorActivity.ZERO;
        if (!this.cancelled) {
            TextEditorActivity activity = this.activity;
            // An enabled save button leaves the editor untouched.
            if (!activity.saveButton.isEnabled()) {
                activity.restoreState(this.editor, this.id, this.num);
            }
        }
    }
}
