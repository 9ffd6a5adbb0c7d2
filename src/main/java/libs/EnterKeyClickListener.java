/*
 * Click handler for a key-entry dialog: it reads the EditText next to the clicked view and, when
 * BaseDialog.validateNotEmpty returns false, schedules an ApplyRunnable with the stored entry,
 * flags and request code, then dismisses the dialog.
 */
package libs;

import android.app.Activity;
import android.widget.EditText;
import com.fenbemex.beta.R;

public final class EnterKeyClickListener implements android.view.View.OnClickListener {
    public final boolean flag;
    public final BrowseDrawerController context;
    public final FileEntry7 callback;
    /**
     * requestCode, flag and extraFlag are passed unchanged to ApplyRunnable.
     */
    public final int requestCode;
    public final MessageDialog dialog;
    public final boolean extraFlag;

    public EnterKeyClickListener(BrowseDrawerController context, FileEntry7 fileEntry7, boolean z,
                                 boolean z2, int i, MessageDialog messageDialog) {
        this.context = context;
        this.callback = fileEntry7;
        this.flag = z;
        this.extraFlag = z2;
        this.requestCode = i;
        this.dialog = messageDialog;
    }

    @Override
    public void onClick(android.view.View view) {
        EditText siblingView = (EditText) BaseDialog
                .findSiblingView(view, R.string.enter_key);
        BrowseDrawerController context2 = this.context;
        Activity activity = context2.activity;
        // When BaseDialog.hasError returns true, nothing is applied and the dialog stays open.
        if (!BaseDialog.validateNotEmpty(activity, siblingView, R.string.enter_key)) {
            // runOnUiThread runs the action at once when it is called on the UI thread, as click
            // callbacks are, so ApplyRunnable reads the EditText before dismiss runs.
            activity
                    .runOnUiThread(
                            new ApplyRunnable(context2, this.callback, siblingView, this.flag,
                                              this.extraFlag, this.requestCode));
            this.dialog.dismiss();
        }
    }
}
