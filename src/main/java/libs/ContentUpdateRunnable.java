package libs;

import com.fenbemex.widgets.MiEditor;

/**
 * Puts text delivered to the editor handler into the editor, then enables the editor again,
 * which the handler disabled before posting this. The loaded text starts a new undo history, a
 * window loaded around a file position (resultOffset) puts the caret there, and busy, which
 * loadChunk left set, is cleared so that the next load can start. The first text of a load
 * from an intent starts the search given in the intent's extras (applySearchArgs).
 */
public final class ContentUpdateRunnable implements Runnable {
	public final EditorHandler handler;
	public final MiEditor editor;
	public final String content;

	public ContentUpdateRunnable(EditorHandler handler, MiEditor editor, String content) {
		this.handler = handler;
		this.editor = editor;
		this.content = content;
	}

	@Override
	public void run() {
		editor.setText(content);
		editor.initUndoAndSpans(true);
		// A window loaded around a target (load mode 3: go to, save) gets the caret on it.
		if (editor.maxLines == 3) {
			editor.setSelection(AppUtils4.clampInt(0, content.length(), editor.resultOffset - (editor.offset - editor.base)));
		}
		editor.busy = false;
		editor.setEnabled(true);
		// The first text of a load from an intent runs the search that the intent asks for.
		if (handler.activity.loading) {
			handler.activity.applySearchArgs(editor);
		}
	}
}
