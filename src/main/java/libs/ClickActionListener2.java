/*
 * Handles a click in one of two ways, picked by the kind byte. Kind 0 hands four views and an
 * entry to ThreadUtils.applyEdit on the calling thread. Any other kind reads a name from a sibling
 * EditText and submits it through ThreadUtils.submitName on a new InterruptibleThread. The four
 * Object arguments and the callback are cast per kind, so their types must match the kind given to
 * the constructor.
 */
package libs;

import android.app.Activity;
import android.view.KeyEvent;
import android.widget.CheckBox;
import android.widget.EditText;

import com.fenbemex.beta.R;
import com.fenbemex.widgets.MiEditText;
import com.fenbemex.widgets.MiTextView;

import java.util.ArrayList;

public final class ClickActionListener2 implements android.view.View.OnClickListener {
    public final byte kind;
    public final Object arg0;
    public final Object arg1;
    public final Object arg2;
    public final Object arg3;
    public final KeyEvent.Callback callback;
    public final Activity activity;

    public ClickActionListener2(Activity activity,
            Object arg0,
            Object arg1,
            Object arg2,
            KeyEvent.Callback callback,
            Object arg3,
            byte kind) {
        this.kind = kind;
        this.activity = activity;
        this.arg0 = arg0;
        this.arg1 = arg1;
        this.arg2 = arg2;
        this.callback = callback;
        this.arg3 = arg3;
    }

    @Override
    public final void onClick(android.view.View view) {
        switch (kind) {
            default:
                ArrayList list = (ArrayList) arg0;
                String msg = (String) arg1;
                CheckBox checkBox = (CheckBox) arg2;
                MessageDialog dialog = (MessageDialog) callback;
                BrowseDrawerController controller = (BrowseDrawerController) arg3;
                EditText input = (EditText) BaseDialog.findSiblingView(view, R.string.enter_name);
                int msgId = R.string.enter_name;
                ArrayList items = list;
                Activity act = activity;
                // The submission runs only when BaseDialog.validateNotEmpty returns false for the
                // input; otherwise the click does nothing further.
                if (!BaseDialog.validateNotEmpty(act, input, msgId)) {
                    String name = input.getText().toString();
                    // Disabling the clicked view before the thread starts stops further clicks
                    // from starting a second submission while it runs.
                    view.setEnabled(false);
                    new InterruptibleThread(() -> ThreadUtils.submitName(name, items, msg, checkBox, act, view, dialog, controller)).start();
                }
                return;
            // Runs applyEdit on the click's own thread and then falls out of the switch.
            case 0:
                MiEditText pathInput = (MiEditText) arg0;
                BrowseGridView browseView = (BrowseGridView) arg1;
                FileEntry7 entry = (FileEntry7) arg2;
                MiTextView progressView = (MiTextView) callback;
                MiTextView statusView = (MiTextView) arg3;
                ThreadUtils.applyEdit(activity, pathInput, browseView, entry, progressView, statusView);
        }
    }
}
