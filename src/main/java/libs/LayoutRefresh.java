package libs;

/**
 * Posted to an EditorLayout's view. Kind 0 redraws the editor; kind 1 ends a layout pass: the
 * rows count again, and the ruler, visible rows and size are recomputed.
 */
public final class LayoutRefresh implements Runnable {
	public final EditorLayout layout;
	public final byte kind;

	public LayoutRefresh(EditorLayout layout, byte kind) {
		this.layout = layout;
		this.kind = kind;
	}

	@Override
	public void run() {
		final EditorView view = layout.view;
		if (view == null) {
			return;
		}
		final CodeEditorView editor = view.editor;
		if (kind == 1) {
			layout.detached = false;
			layout.maxWidthCache = -1f;
			editor.updatePadding();
			editor.updateVisibleLines();
			view.requestLayout();
		}
		editor.invalidateAll();
	}
}
