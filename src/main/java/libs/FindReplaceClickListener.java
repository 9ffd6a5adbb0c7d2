/*
 * Handles the buttons of a text editor's find and replace popup. Type 0 starts a search, type 2
 * starts a replace, and type 1 and every other value dismiss the popup and give focus back to the
 * editor. Both search branches read the query and option check boxes from views beside the clicked
 * button, build the final pattern and regex flag, disable the button, and pass everything to the
 * activity's startSearch. Each branch catches any Throwable and returns, so a missing view or a
 * failure ends the click silently.
 */
package libs;

import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;

import com.fenbemex.activities.TextEditorActivity;
import com.fenbemex.beta.R;
import com.fenbemex.widgets.MiEditor;

import java.util.regex.Pattern;

public final class FindReplaceClickListener implements View.OnClickListener {
    public final byte type;
    public final TextEditorActivity activity;
    public final MiEditor editor;

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        // Starts as true because whole word matching needs regex; only the non whole word path
        // replaces it with the check box value.
        boolean useRegex = true;
        switch (this.type) {
            case 0: {
                TextEditorActivity textEditorActivity = this.activity;
                MiEditor miEditor = this.editor;
                int state = TextEditorActivity.ZERO;
                try {
                    EditText editText = (EditText) BaseDialog.findSiblingView(view, R.string.enter_text);
                    // The search runs only when validateNotEmpty returns false; otherwise nothing
                    // happens.
                    if (!BaseDialog.validateNotEmpty(textEditorActivity, editText, R.string.enter_text)) {
                        String query = editText.getText().toString();
                        boolean matchCase = ((CheckBox) BaseDialog.findSiblingView(view, R.string.match_case)).isChecked();
                        boolean regex = ((CheckBox) BaseDialog.findSiblingView(view, R.string.regex)).isChecked();
                        boolean wholeWords = ((CheckBox) BaseDialog.findSiblingView(view, R.string.words)).isChecked();
                        if (!wholeWords) {
                            useRegex = regex;
                        } else {
                            // Word boundaries need regex mode, e.g. "foo" becomes "\bfoo\b"; without
                            // the regex box the text is quoted, so it matches literally.
                            query = "\\b" + (regex ? query : Pattern.quote(query)) + "\\b";
                        }
                        // The clicked button is disabled before the search starts and is passed to
                        // startSearch as the last argument.
                        view.setEnabled(false);
                        // The two false flags make this a plain search with no replacement text.
                        textEditorActivity.startSearch(miEditor, query, matchCase, useRegex, false, false, null, view);
                        return;
                    }
                    return;
                } catch (Throwable e) {
                    return;
                }
            }
            case 1: {
                TextEditorActivity textEditorActivity = this.activity;
                MiEditor miEditor = this.editor;
                int state = TextEditorActivity.ZERO;
                try {
                    // Closes the popup, then moves focus back to the editor.
                    textEditorActivity.popup.dismiss();
                    miEditor.requestFocus();
                    return;
                } catch (Throwable e) {
                    return;
                }
            }
            case 2: {
                TextEditorActivity textEditorActivity = this.activity;
                MiEditor miEditor = this.editor;
                int state = TextEditorActivity.ZERO;
                try {
                    EditText editText = (EditText) BaseDialog.findSiblingView(view, R.string.enter_text);
                    if (!BaseDialog.validateNotEmpty(textEditorActivity, editText, R.string.enter_text)) {
                        String query = editText.getText().toString();
                        // Typed escape pairs in the replacement become real characters; e.g. the
                        // four typed characters a, backslash, t, b become a, tab, b.
                        String replacement = ((EditText) BaseDialog.findSiblingView(view, R.string.replace)).getText().toString().replace("\\n", "\n").replace("\\r", "\r").replace("\\t", "\t");
                        boolean matchCase = ((CheckBox) BaseDialog.findSiblingView(view, R.string.match_case)).isChecked();
                        boolean regex = ((CheckBox) BaseDialog.findSiblingView(view, R.string.regex)).isChecked();
                        boolean wholeWords = ((CheckBox) BaseDialog.findSiblingView(view, R.string.words)).isChecked();
                        if (!wholeWords) {
                            useRegex = regex;
                        } else {
                            // Same word boundary wrapping as the search branch; e.g. with regex
                            // off, "a.b" becomes \b\Qa.b\E\b, so the dot matches only a dot.
                            query = "\\b" + (regex ? query : Pattern.quote(query)) + "\\b";
                        }
                        boolean replaceAll = ((CheckBox) BaseDialog.findSiblingView(view, R.string.replace_all)).isChecked();
                        view.setEnabled(false);
                        // The true flag selects replace mode, and replaceAll comes from its own
                        // check box.
                        textEditorActivity.startSearch(miEditor, query, matchCase, useRegex, true, replaceAll, replacement, view);
                        return;
                    }
                    return;
                } catch (Throwable e) {
                    return;
                }
            }
            default: {
                TextEditorActivity textEditorActivity = this.activity;
                MiEditor miEditor = this.editor;
                int state = TextEditorActivity.ZERO;
                try {
                    // Any type other than 0, 1 or 2 behaves like type 1.
                    textEditorActivity.popup.dismiss();
                    miEditor.requestFocus();
                    return;
                } catch (Throwable e) {
                    return;
                }
            }
        }
    }

    public FindReplaceClickListener(TextEditorActivity textEditorActivity, MiEditor miEditor, byte type) {
        this.type = type;
        this.activity = textEditorActivity;
        this.editor = miEditor;
    }
}
