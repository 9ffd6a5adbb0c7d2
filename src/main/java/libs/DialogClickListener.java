/*
 * Handles a dialog button click in one of two modes, chosen by the constructor used. Mode 0 reads
 * an edit text and shows a toast when it is empty. Otherwise it stores the text, dismisses the
 * message dialog and passes the text to setResult. Mode 1 hands its data to
 * PreferenceActivity.runInBackground.
 */
package libs;

import android.app.Activity;
import android.widget.EditText;

import com.fenbemex.activities.PreferenceActivity;
import com.fenbemex.widgets.MiEditText;

import java.io.Serializable;
import java.util.concurrent.atomic.AtomicReference;

public final class DialogClickListener implements android.view.View.OnClickListener {
    public final int requestCode;
    public final java.lang.Object input;
    public final Serializable extra;
    public final BaseDialog dialog;
    public final java.lang.Object context;
    /**
     * Set to 0 or 1 by the constructor. onClick casts input, extra, dialog and context to that
     * mode's types, so the fields must come from the matching constructor.
     */
    public final byte type;

    public DialogClickListener(MiEditText text, int code, AtomicReference atomicReference, MessageDialog messageDialog, ErrorReporter2 activity) {
        this.type = 0;
        this.input = text;
        this.requestCode = code;
        this.extra = atomicReference;
        this.dialog = messageDialog;
        this.context = activity;
    }

    public DialogClickListener(int code, java.lang.String str, java.lang.String str2, ChoiceDialog choiceDialog, Activity activity) {
        this.type = 1;
        this.requestCode = code;
        this.input = str;
        this.extra = str2;
        this.dialog = choiceDialog;
        this.context = activity;
    }

    @Override
    public final void onClick(android.view.View view) {
        switch (this.type) {
            case 0: {
                java.lang.String text;
                EditText editText = (EditText) this.input;
                AtomicReference atomicReference = (AtomicReference) this.extra;
                MessageDialog messageDialog = (MessageDialog) this.dialog;
                ErrorReporter2 activityC = (ErrorReporter2) this.context;
                if (editText != null) {
                    text = java.lang.String.valueOf(editText.getText());
                } else {
                    // Without an edit text a fixed non-empty placeholder is used, so the empty
                    // check passes and the dialog closes with that text.
                    text = "xxx";
                }
                if (StringUtils2.isEmpty(text)) {
                    // In this mode requestCode holds the toast message, and the dialog stays open
                    // so the user can try again.
                    ToastUtils.show(this.requestCode);
                    return;
                }
                // The value is stored before dismissing, so the shared reference already holds it
                // when setResult runs.
                atomicReference.set(text);
                messageDialog.dismiss();
                activityC.setResult((java.lang.String) atomicReference.get());
                return;
            }
            default:
                PreferenceActivity.runInBackground(
                        this.requestCode, (java.lang.String) this.input, (java.lang.String) this.extra, (ChoiceDialog) this.dialog, (Activity) this.context, view);
        }
    }
}
