/*
 * Opens a prompt dialog for an editor field when clicked. The mode byte, fixed at construction,
 * picks one of two dialog setups, and each setup gets a PromptCallback built with the same editor
 * and a matching mode of 0 or 1.
 */
package libs;

import android.app.Activity;
import android.view.View;

import com.fenbemex.beta.R;
import com.fenbemex.widgets.MiEditText;

public final class EditorClickListener implements View.OnClickListener {
    public final byte mode; // 0 opens the "files" dialog, any other value the "to" dialog
    public final Activity activity;
    public final MiEditText editText;

    public EditorClickListener(Activity activity, MiEditText editText, byte mode) {
        this.mode = mode;
        this.activity = activity;
        this.editText = editText;
    }

    @Override
    public final void onClick(View v) {
        PromptCallback promptCallback;

        // Only 0 takes the first branch. Any other mode, for example 5, still builds a callback
        // with mode 1. The two calls swap the first two boolean flags and the flag after the title
        // string.
        if (this.mode == 0) {
            promptCallback = new PromptCallback(editText, (byte) 0);
            TaskScheduler.showPromptDialog(this.activity, promptCallback, false, true, R.string.files, true, "");
        } else {
            promptCallback = new PromptCallback(editText, (byte) 1);
            TaskScheduler.showPromptDialog(this.activity, promptCallback, true, false, R.string.to, false, "");
        }
    }
}
