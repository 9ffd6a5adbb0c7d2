package libs;

import android.graphics.Point;
import android.view.MotionEvent;
import android.view.View;

import com.fenbemex.activities.TextEditorActivity;
import com.fenbemex.widgets.MiEditor;

/**
 * Kind 1, the text editor's touch listener (EditorTask): keeps where the editor was last pressed in
 * its touchPoint, in text coordinates (the scroll added), and leaves the touch to the editor.
 */
public final class ViewTouchListener implements View.OnTouchListener {
    public final TextEditorActivity activity;
    public final MiEditor editor;
    public final byte kind;

    public ViewTouchListener(TextEditorActivity activity, MiEditor editor, byte kind) {
        this.activity = activity;
        this.editor = editor;
        this.kind = kind;
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            if (editor.touchPoint == null) {
                editor.touchPoint = new Point();
            }
            editor.touchPoint.set((int) event.getX() + editor.getScrollX(), (int) event.getY() + editor.getScrollY());
        }
        return false;
    }
}
