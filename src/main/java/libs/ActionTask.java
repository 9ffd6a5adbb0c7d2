/*
 * Packages one of three deferred actions with two operands, chosen by kind; test ignores its
 * arguments and just runs that action. The casts assume first and second have the types the kind
 * expects, otherwise a ClassCastException is thrown.
 */
package libs;

import com.fenbemex.activities.TextEditorActivity;
import com.fenbemex.widgets.MiEditor;

import java.util.HashSet;

public final class ActionTask implements VarargsPredicate {
      public final byte kind;
      public final Object first;
      public final Object second;

    public ActionTask(Object obj, Object obj2, byte b) {
        this.kind = b;
        this.first = obj;
        this.second = obj2;
    }

    @Override
    public final boolean test(Object[] objArr) {
        switch (this.kind) {
            // Prepares the file, then hands it to the controller's summary update; returns true.
            case 0:
                ActionBarController actionBarController = (ActionBarController) this.first;
                BaseFileModel targetFile = (BaseFileModel) this.second;
                targetFile.prepare();
                actionBarController.updateSummary(targetFile);
                return true;
            // Adds every element of the set to the task's entries; returns true.
            case 1:
                FileTaskRunnable selectionTask = (FileTaskRunnable) this.first;
                HashSet set = (HashSet) this.second;
                selectionTask.entries.addAll(set);
                return true;
            // Any other kind: first's target must be a TextEditorActivity, whose buttons are
            // updated for the editor held in second; only this branch returns false.
            default:
                ListClickHandler listClickHandler = (ListClickHandler) this.first;
                TextEditorActivity textEditorActivity = (TextEditorActivity) listClickHandler.target;
                MiEditor mEditor = (MiEditor) this.second;
                int i = TextEditorActivity.ZERO;
                textEditorActivity.updateButtons(mEditor);
                return false;
        }
    }
}
