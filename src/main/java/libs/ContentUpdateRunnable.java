package libs;

import com.fenbemex.widgets.MiEditor;

/**
 * Puts text delivered to the editor handler into the editor, then enables the editor again,
 * which the handler disabled before posting this.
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
		editor.setEnabled(true);
	}
}
