package libs;

import android.view.View;

import com.fenbemex.activities.CodeEditorActivity;
import com.fenbemex.activities.TextEditorActivity;
import com.fenbemex.widgets.MiEditor;

/**
 * An editor page that gains the focus becomes the current one: kind 0 in the code editor (the
 * tab is selected, with its title and buttons), kind 2 in the text editor (its buttons follow it).
 */
public final class FocusChangeHandler implements View.OnFocusChangeListener {
    public final Object host;
    public final byte kind;

    public FocusChangeHandler(Object host, byte kind) {
        this.host = host;
        this.kind = kind;
    }

    @Override
    public void onFocusChange(View view, boolean hasFocus) {
        if (!hasFocus) {
            return;
        }
        if (kind == 0) {
            ((CodeEditorActivity) host).selectEditor((CodeEditorView) view, false);
        } else {
            ((TextEditorActivity) host).updateButtons((MiEditor) view);
        }
    }
}
