/*
 * Callback bound to a text editor activity and one editor widget: kind 0 sets up that editor, and
 * any other kind selects the tab holding the widget's scroll view.
 */
package libs;

import com.fenbemex.activities.TextEditorActivity;
import com.fenbemex.widgets.MiEditor;

public final class CommandEditorAction implements VarargsPredicate {
    public final TextEditorActivity activity;
    public final MiEditor widget;
    public final byte kind;

    public CommandEditorAction(TextEditorActivity textEditorActivity, MiEditor editor, byte type) {
        kind = type;
        this.activity = textEditorActivity;
        widget = editor;
    }

    @Override
    public final boolean test(java.lang.Object[] args) {
        switch (kind) {
            case 0:
                this.activity.setupEditor(this.widget);
                // Both branches return false whatever the activity call did, so callers get no
                // success signal from test.
                return false;

            default:
                this.activity.selectTab(this.widget.getScrollView(), false);
                return false;
        }
    }
}
