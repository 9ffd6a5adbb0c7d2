package libs;

import android.text.Editable;
import android.text.TextWatcher;

import com.fenbemex.widgets.MiEditor;

import java.util.Vector;

/**
 * Spanned over the whole text of a MiEditor (see initUndoAndSpans), so the text tells it of every
 * change. Each change that is not an undo or redo becomes an EditStep in the editor's undo
 * history (a PathWriter in history mode: buffer the steps, limit the undo cursor, position the
 * saved state). Steps past the cursor are dropped first. (The editor's maxHistory is its syntax
 * type, no limit of the history.)
 */
public final class SyntaxSpan implements TextWatcher {
	public final MiEditor editor;
	private CharSequence replaced;

	public SyntaxSpan(MiEditor editor) {
		this.editor = editor;
	}

	private boolean recording() {
		return !editor.applyingHistory && editor.undoHistory != null;
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		replaced = recording() ? s.subSequence(start, start + count).toString() : null;
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		if (!recording() || replaced == null) {
			return;
		}
		PathWriter history = editor.undoHistory;
		Vector steps = (Vector) history.buffer;
		while (steps.size() > history.limit) {
			steps.remove(steps.size() - 1);
		}
		// The saved state was among the dropped steps. It can't be reached any more, so no
		// state stands for it; restoring must end.
		if (history.position > history.limit) {
			history.position = -1;
		}
		steps.add(new EditStep(start, replaced, s.subSequence(start, start + count).toString()));
		history.limit = steps.size();
		replaced = null;
	}

	@Override
	public void afterTextChanged(Editable s) {
	}
}
