/*
 * Routes a save click in the text editor: an editor holding a new, never-saved text opens the
 * save-as dialog, and any other editor runs the file operation for the mode stored at
 * construction. The captured flag is passed to either call as the changed state.
 */
package libs;

import android.view.View;

import com.fenbemex.activities.TextEditorActivity;
import com.fenbemex.widgets.MiEditor;

public final class EditorSaveListener implements View.OnClickListener {
    public final TextEditorActivity activity;
    public final MiEditor editor;
    public final boolean flag;
    public final int mode;

    public EditorSaveListener(TextEditorActivity activity, MiEditor editor, boolean flag, int mode) {
        this.activity = activity;
        this.editor = editor;
        this.flag = flag;
        this.mode = mode;
    }

    @Override
    public final void onClick(View v) {
        try {
            final TextEditorActivity activity = this.activity;
            final MiEditor editor = this.editor;
            final boolean changed = this.flag;
            final int mode = this.mode;
            // A new text that was never saved goes through the save-as dialog. Otherwise the file
            // operation runs with the stored mode.
            if (editor.isTemp) {
                activity.showSaveAsDialog(editor, changed);
            } else {
                activity.runFileOperation(mode, editor, changed);
            }
        } catch (Throwable t) {
            // Any exception or error from either call is dropped, so the click then has no visible
            // effect.
            return;
        }
    }
}
