package libs;

import android.text.Spannable;

import com.fenbemex.activities.TextEditorActivity;
import com.fenbemex.widgets.MiEditor;

/**
 * Runs on the editor's highlight thread: colours the text between start and end with the
 * patterns of one syntax type.
 */
public final class HighlightTask implements Runnable {
	public final TextEditorActivity activity;
	public final int syntaxType;
	public final MiEditor editor;
	public final Spannable text;
	public final int start;
	public final int end;

	public HighlightTask(TextEditorActivity activity, int syntaxType, MiEditor editor, Spannable text, int start, int end) {
		this.activity = activity;
		this.syntaxType = syntaxType;
		this.editor = editor;
		this.text = text;
		this.start = start;
		this.end = end;
	}

	@Override
	public void run() {
		activity.highlightSyntax(editor, text, SyntaxTypeResolver.patternsOf(syntaxType), start, end);
	}
}
