package libs;

/** An undo owner: the edits of one editor view (host) in a SpanController's history. */
public final class ViewOwner {
	public final SpanController controller;
	public final byte kind;
	/** The EditorView whose edits this owner records. */
	public Object host;

	public ViewOwner(SpanController controller, byte kind) {
		this.controller = controller;
		this.kind = kind;
	}

	@Override
	public String toString() {
		return "ViewOwner{" + kind + "}";
	}
}
