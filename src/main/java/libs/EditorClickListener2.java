/*
 * Click handler for several code-editor controls; the action byte set at construction picks its
 * behavior. Action 0 applies the sibling seek bar's progress as the current editor's text size and
 * saves settings. Action 1 opens the go-to dialog, and action 2 flips insert/overwrite mode and
 * updates the status label. Any other value opens a charset picker wired to a
 * CharsetSelectListener. Every branch catches any Throwable, so a failure simply ends the click
 * with no message.
 */
package libs;

import android.util.TypedValue;
import android.widget.ProgressBar;

import com.fenbemex.activities.CodeEditorActivity;
import com.fenbemex.beta.R;
import com.fenbemex.widgets.MiSeekBar;

import java.util.ArrayList;

final public class EditorClickListener2 implements android.view.View.OnClickListener {

    // 0: font size, 1: editor action, 2: insert/overwrite toggle, other: charset picker
    final public byte action;
    final public CodeEditorActivity activity;

    public EditorClickListener2(CodeEditorActivity activity, byte b) {
        action = b;
        this.activity = activity;
    }


    @Override
    final public void onClick(android.view.View view) {
        final CodeEditorActivity editorActivity = activity;
        final int state = CodeEditorActivity.DEFAULT_STATE;
        switch (action) {
            case 0: {
                try {
                    ProgressBar seekBar = (MiSeekBar) BaseDialog.findSiblingView(view,
                            R.string.enter_key);
                    CodeEditorView editor = editorActivity.currentEditor;
                    // Unit 2 is TypedValue.COMPLEX_UNIT_SP, so progress counts as sp and becomes
                    // pixels; for example, progress 14 with a scaled density of 2 gives 28.
                    editor.setTextSize(
                            (int) TypedValue.applyDimension(2, seekBar.getProgress(),
                                    DisplayUtils.getDisplayMetrics2()));
                    editorActivity.saveSettings(editor, null);
                } catch (Throwable th) {
                }
                return;
            }
            case 1: {
                try {
                    editorActivity.showGoToDialog(editorActivity.currentEditor);
                } catch (Throwable th) {
                }
                return;
            }
            case 2: {
                CodeEditorView editor = editorActivity.currentEditor;
                // With no open editor the toggle does nothing, and the label keeps its old text.
                if (editor != null) {
                    try {
                        editor.getProps().insertMode = !editorActivity.currentEditor.getProps().insertMode;
                        editorActivity.insOvrView
                                .setText(editorActivity.currentEditor.getProps().insertMode ? "\u25b2INS" : "\u25b2OVR");
                    } catch (Throwable th) {
                    }
                }
                return;
            }
        }
        try {
            CodeEditorView editor = editorActivity.currentEditor;
            // A busy editor passes null instead of its charset when the list is built;
            // CharsetSelectListener gets the same list so it can map a chosen position back to an
            // entry.
            ArrayList charsets = CharsetEntry.buildList(editor.busy ? null
                    : editor.charset, true);
            OptionDialog optionDialog = new OptionDialog(editorActivity, LocaleHelper.getString(
                    R.string.charset), null);
            optionDialog.setItems(charsets, new CharsetSelectListener(editorActivity,
                    charsets, editor, (byte) 1), false);
            optionDialog.setAutoDismiss(false);
            optionDialog.show();
        } catch (Throwable th) {
            return;
        }

    }

}
