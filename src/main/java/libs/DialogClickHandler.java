/*
 * Click listener that runs one of two dialog actions, chosen by the kind that each constructor
 * sets. owner, target and arg2 hold different types per kind and are cast back in onClick. Kind 0
 * confirms a save-as dialog: it reads the name, charset and line-break choice, joins the name to
 * the browse dialog's folder and starts the save on its own thread. Kind 1 opens an image file
 * chooser when flag is set.
 */
package libs;

import android.app.Activity;
import android.view.KeyEvent;
import android.widget.EditText;

import com.fenbemex.activities.CodeEditorActivity;
import com.fenbemex.beta.R;
import com.fenbemex.widgets.MiCombo;

import java.nio.charset.Charset;
import java.util.Arrays;

public final class DialogClickHandler implements android.view.View.OnClickListener {

    /**
     * For kind 0 this is passed on to the save task; for kind 1 it decides whether the chooser
     * opens at all.
     */
    public final boolean flag;
    public final Object owner;
    public final KeyEvent.Callback target;
    /**
     * 0 from the save-as constructor, 1 from the media constructor; any value other than 0 takes
     * the image-chooser branch.
     */
    public final byte kind;
    public final Object arg2;

    /**
     * Save-as variant: the activity, editor and browse dialog fill owner, target and arg2.
     */
    public DialogClickHandler(CodeEditorActivity activity, CodeEditorView codeEditorView, ChoiceDialog browseDialog, boolean flag) {
        this.kind = 0;
        this.owner = activity;
        this.target = codeEditorView;
        this.arg2 = browseDialog;
        this.flag = flag;
    }

    @Override
    public final void onClick(android.view.View view) {
        byte kind = this.kind;
        Object arg = this.arg2;
        KeyEvent.Callback target = this.target;
        Object owner = this.owner;
        switch (kind) {
            case 0: {
                CodeEditorActivity activity = (CodeEditorActivity) owner;
                CodeEditorView codeEditorView = (CodeEditorView) target;
                ChoiceDialog browseDialog = (ChoiceDialog) arg;
                boolean flag = this.flag;
                int defaultState = CodeEditorActivity.DEFAULT_STATE;
                // Any Throwable from the view lookups, the casts or the thread start is caught and
                // dropped.
                try {
                    EditText editText = (EditText) BaseDialog.findSiblingView(view, R.string.enter_name);
                    // The save goes ahead only when validateNotEmpty returns false.
                    if (!BaseDialog.validateNotEmpty(activity, editText, R.string.enter_name)) {
                        Charset charset;
                        CharsetEntry charsetEntry = (CharsetEntry) ((ListEntry) ((MiCombo) BaseDialog.findSiblingView(view, R.string.charset)).getSelectedItem()).getDataAt(0);
                        Charset selectedCharset = charsetEntry.getCharset();
                        // When the selected entry has no charset, the save falls back to the
                        // editor's current charset.
                        if (selectedCharset == null) charset = codeEditorView.charset;
                        else charset = selectedCharset;

                        int lineBreakIndex = ((MiCombo) BaseDialog.findSiblingView(view, R.string.line_break)).getSelectedIndex();

                        // Appending an empty string turns the Editable text into a String.
                        String name = editText.getText() + "";
                        String finalName = StringUtils2.joinPath(browseDialog.currentPath, name);

                        EditableText editableText = codeEditorView.getText();
                        // saving is set before the thread starts, so further clicks start no
                        // second save while it stays true.
                        if (!activity.saving) {
                            activity.saving = true;
                            new InterruptibleThread(
                                    new SaveAsRunnable(activity, codeEditorView, editableText, charset, lineBreakIndex, finalName, flag, browseDialog)).start();
                        }
                    }
                } catch (Throwable e) {
                }
                break;
            }

            // Image variant: with flag unset a click does nothing. Otherwise a chooser that can't
            // be cancelled opens at the home path, limited to jpeg, jpg and png files. Its result
            // callback and its Remove button both get the view and the media holder.
            default: {
                MediaMetadataHelper mediaMetadataHelper = (MediaMetadataHelper) owner;
                Activity activity2 = (Activity) target;
                MediaHolder mediaHolder = (MediaHolder) arg;
                if (this.flag) {
                    ChoiceDialog browseDialog = new ChoiceDialog(activity2, LocaleHelper.getString(R.string.path), ItemUtils.getHomePath(), false, false,
                            Arrays.asList("jpeg", "jpg", "png"));
                    browseDialog.callback = new TagCallback(mediaMetadataHelper, view, mediaHolder, browseDialog, (byte) 9);
                    browseDialog.setFileMode();
                    browseDialog.addButtonRes(R.string.remove, new ClickAction(browseDialog, mediaHolder, view, (byte) 11));
                    browseDialog.secondaryRow = null;
                    browseDialog.setCancelable(false);
                    browseDialog.showForced(false);
                }
            }
        }
    }

    /**
     * Media variant: the helper, activity and media holder fill owner, target and arg2 with kind
     * 1.
     */
    public DialogClickHandler(MediaMetadataHelper helper, boolean flag, Activity activity, MediaHolder mediaHolder)
    {
        this.kind = 1;
        this.owner = helper;
        this.flag = flag;
        this.target = activity;
        this.arg2 = mediaHolder;
    }
}
