/*
 * Runs when the radio choice changes. It resets the sibling seek bar to the activity's
 * gotoPercent. It then relabels the sibling text view with the position that percentage maps to in
 * the editor document. The seek bar is looked up by R.string.enter_key and the text view by 1234.
 * A missing seek bar skips both updates, while a missing text view only skips the label.
 */
package libs;

import android.widget.RadioGroup;
import android.widget.TextView;

import com.fenbemex.activities.CodeEditorActivity;
import com.fenbemex.beta.R;
import com.fenbemex.widgets.MiSeekBar;

public final class ScrollCheckListener implements RadioGroup.OnCheckedChangeListener {
	public final CodeEditorActivity activity;
	public final CodeEditorView listener;

	public ScrollCheckListener(CodeEditorActivity editorActivity, CodeEditorView editorDocument) {
		this.activity = editorActivity;
		this.listener = editorDocument;
	}

	@Override
	public final void onCheckedChanged(RadioGroup radioGroup, int i) {
		MiSeekBar miSeekBar = (MiSeekBar) BaseDialog.findSiblingView(radioGroup, R.string.enter_key);
		if (miSeekBar != null) {
			CodeEditorActivity editorActivity = this.activity;
			miSeekBar.setProgress(editorActivity.gotoPercent);
			TextView textView = (TextView) BaseDialog.findSiblingView(radioGroup, 1234);
			if (textView != null) {
				// The label counts characters only when the checked id is R.string.chars.
				textView.setText(CodeEditorActivity.percentToPosition(this.listener, i == R.string.chars, this.activity.gotoPercent));
			}
		}
	}
}
