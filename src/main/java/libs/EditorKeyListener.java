package libs;

import android.view.KeyEvent;
import android.view.View;

import com.fenbemex.activities.CodeEditorActivity;

/**
 * Hardware keys pressed on a view of the code editor screen go to the editor that is open, so
 * typing and moving work wherever the focus is.
 */
public final class EditorKeyListener implements View.OnKeyListener {
	public final CodeEditorActivity activity;

	public EditorKeyListener(CodeEditorActivity activity) {
		this.activity = activity;
	}

	@Override
	public boolean onKey(View view, int keyCode, KeyEvent event) {
		CodeEditorView editor = activity.currentEditor;
		if (editor == null || view == editor) {
			return false;
		}
		return event.getAction() == KeyEvent.ACTION_DOWN ? editor.onKeyDown(keyCode, event) : editor.onKeyUp(keyCode, event);
	}
}
