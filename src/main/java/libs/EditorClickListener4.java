package libs;

import android.view.View;

import com.fenbemex.activities.TextEditorActivity;
import com.fenbemex.widgets.MiEditor;

/**
 * "No" in the text editor's save prompt: the unsaved edits are dropped by replaying the undo
 * history back to its saved position, and the window reloads at offset in the given load mode.
 * When the prompt came from closing (flag, as "Yes" saves and closes), the tab closes.
 */
public final class EditorClickListener4 implements View.OnClickListener {
    public final TextEditorActivity activity;
    public final boolean flag;
    public final MiEditor editor;
    public final long offset;
    public final int mode;

    public EditorClickListener4(TextEditorActivity activity, boolean flag, MiEditor editor, long offset, int mode) {
        this.activity = activity;
        this.flag = flag;
        this.editor = editor;
        this.offset = offset;
        this.mode = mode;
    }

    @Override
    public void onClick(View v) {
        activity.restoreState(editor, offset, mode);
        if (flag) {
            activity.closeTab(editor.getScrollView());
        }
    }
}
