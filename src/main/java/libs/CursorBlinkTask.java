package libs;

/**
 * Blinks the editor's caret: every 500 ms it redraws the view, which shows or hides the caret by
 * the time since EditorView.lastBlinkTime. A stopped task posts nothing more.
 */
public final class CursorBlinkTask implements Runnable {
	public final Object target;
	public boolean stopped;

	public CursorBlinkTask(EditorView target) {
		this.target = target;
	}

	@Override
	public final void run() {
		if (stopped) {
			return;
		}
		EditorView editor = (EditorView) target;
		editor.handler.removeCallbacks(this);
		if (editor.isCursorVisible()) {
			editor.invalidate();
			editor.handler.postDelayed(this, 500L);
		}
	}
}
