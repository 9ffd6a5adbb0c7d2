/*
 * Seek bar listener that turns the bar's percentage into a position label for one of two editors,
 * chosen by kind. It counts either characters or lines, depending on whether the chars radio
 * button is checked in modeGroup. The label view is looked up next to the seek bar on first use
 * and then cached. The touch-tracking callbacks do nothing.
 */
package libs;

import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import com.fenbemex.activities.CodeEditorActivity;
import com.fenbemex.beta.R;
import com.fenbemex.widgets.MiEditor;

public final class SeekBarProgressListener implements SeekBar.OnSeekBarChangeListener {
    // 0 for the code editor view, 1 for the MiEditor
    public final byte kind;
    /**
     * Found lazily on the first progress change and reused afterwards.
     */
    public TextView label;
    public final RadioGroup modeGroup;
    public final android.view.View target;

    private SeekBarProgressListener(RadioGroup radioGroup, android.view.View view, byte kind) {
        this.kind = kind;
        this.modeGroup = radioGroup;
        this.target = view;
    }

    public SeekBarProgressListener(CodeEditorActivity codeEditorActivity, RadioGroup radioGroup, CodeEditorView editorView) {
        this(radioGroup, editorView, (byte) 0);
    }

    public SeekBarProgressListener(RadioGroup radioGroup, MiEditor miEditor) {
        this(radioGroup, (android.view.View) miEditor, (byte) 1);
    }

    @Override // android.widget.SeekBar.OnSeekBarChangeListener
    public final void onProgressChanged(SeekBar seekBar, int i, boolean z) {
        switch (this.kind) {
            case 0:
                SeekBar seekBar2 = seekBar;
                if (this.label == null) {
                    this.label = (TextView) ViewUtils.findSiblingView(seekBar2, R.string.text);
                }
                // For the code editor, the conversion is delegated to
                // CodeEditorActivity.percentToPosition, which is told whether character mode is
                // selected.
                this.label.setText(CodeEditorActivity.percentToPosition((CodeEditorView) this.target, this.modeGroup.getCheckedRadioButtonId() == R.string.chars, i));
                return;
            default:
                SeekBar seekBar3 = seekBar;
                if (this.label == null) {
                    this.label = (TextView) ViewUtils.findSiblingView(seekBar3, R.string.text);
                }
                int checkedRadioButtonId = this.modeGroup.getCheckedRadioButtonId();
                int i2 = R.string.chars;
                MiEditor miEditor = (MiEditor) this.target;
                // The product is taken as a long before dividing by 100, so large lengths cannot
                // overflow int. For example, 50% of 1234 characters gives 617, and 10% of 7 lines
                // gives 0.7, which rounds to 1.
                int position = checkedRadioButtonId == i2 ? Math.round((long) i * miEditor.length() / 100.0f) : Math.round((long) i * miEditor.getLineCount() / 100.0f);
                // Clamped to at least 1, so 0% shows position 1 rather than 0.
                this.label.setText(java.lang.String.valueOf(Math.max(1, position)));
                return;
        }
    }

    @Override // android.widget.SeekBar.OnSeekBarChangeListener
    public final void onStartTrackingTouch(SeekBar seekBar) {
        // Both kinds ignore the start and stop of touch tracking.
        switch (this.kind) {
            case 0:
            default:
                return;
        }
    }

    @Override // android.widget.SeekBar.OnSeekBarChangeListener
    public final void onStopTrackingTouch(SeekBar seekBar) {
        switch (this.kind) {
            case 0:
            default:
                return;
        }
    }
}
