package libs;

import com.fenbemex.widgets.MiEditor;

/**
 * Posted to a text editor view. Kind 0 ends a syntax-highlight pass: the layout suppression set
 * before the pass is lifted and the view redrawn with its new spans. Other kinds request focus
 * for the editor.
 */
public final class FocusRequest implements Runnable {
    public final MiEditor editor;
    public final byte kind;

    public FocusRequest(MiEditor editor, byte kind) {
        this.editor = editor;
        this.kind = kind;
    }

    @Override
    public void run() {
        if (kind == 0) {
            editor.suppressLayout = false;
            editor.requestLayout();
            editor.invalidate();
            return;
        }
        if (!editor.isFocused()) {
            editor.requestFocus();
        }
    }
}
