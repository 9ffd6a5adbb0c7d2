package libs;

/**
 * The editor's delayed steps, by kind: 0 shows the selection popup at the last press
 * (EditorView.postLongPressCheck), 1 hides the insertion handle after its 3 s timeout.
 */
public final class DelayedRunnable implements Runnable {
	public final EditorView editor;
	public final byte kind;

	public DelayedRunnable(EditorView editor, byte kind) {
		this.editor = editor;
		this.kind = kind;
	}

	@Override
	public final void run() {
		EditorView editor = this.editor;
		switch (kind) {
			case 0:
				editor.showPopupAt(editor.pressX, editor.pressY, false);
				break;
			default:
				editor.setInsertionVisible(false);
				break;
		}
	}
}
