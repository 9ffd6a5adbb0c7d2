package libs;

import android.content.DialogInterface;

import com.fenbemex.activities.TextEditorActivity;
import com.fenbemex.widgets.MiEditor;

/**
 * Closing the find (mode 1) or replace (mode 0) dialog stops a search still running and forgets
 * the dialog. The find results stay so the matches can still be stepped through and replaced; a
 * replace search that found nothing, or was stopped before it found any, is cleared.
 */
public final class SearchDismissListener implements DialogInterface.OnDismissListener {
    public final TextEditorActivity activity;
    public final MiEditor editor;
    public final byte mode;

    public SearchDismissListener(TextEditorActivity activity, MiEditor editor, byte mode) {
        this.activity = activity;
        this.editor = editor;
        this.mode = mode;
    }

    @Override
    public final void onDismiss(DialogInterface dialog) {
        activity.cancelSearch();
        activity.findDialog = null;
        if (mode == 0 && activity.searchState != null && activity.searchState.isFinished()) {
            activity.clearSearch(editor);
        }
    }
}
