package libs;

/**
 * One edit in MiEditor's undo history: at start, oldText was replaced by newText. Undo puts
 * oldText back over newText's range, redo the other way round.
 */
public final class EditStep {
	public final int start;
	public final CharSequence oldText;
	public final CharSequence newText;

	public EditStep(int start, CharSequence oldText, CharSequence newText) {
		this.start = start;
		this.oldText = oldText;
		this.newText = newText;
	}
}
