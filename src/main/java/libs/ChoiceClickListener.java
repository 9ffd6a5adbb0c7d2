/*
 * Reacts to a click on one choice-dialog entry by closing the dialog, then having the host create
 * and run the matching task.
 */
package libs;

import android.view.View;

import java.util.LinkedHashSet;

public final class ChoiceClickListener implements View.OnClickListener {
    public final LinkedHashSet selected;
    public final int position;
    public final BrowseDrawerController host;
    public final ChoiceDialog dialog;

    public ChoiceClickListener(BrowseDrawerController host, ChoiceDialog dialog, int position, LinkedHashSet selected) {
        this.host = host;
        this.dialog = dialog;
        this.position = position;
        this.selected = selected;
    }

    @Override
    @SuppressWarnings("unchecked")
    public final void onClick(View v) {
        dialog.dismiss();
        BrowseDrawerController activityHost = this.host;
        int taskId = activityHost.startSelectedTask(this.position, this.selected, false);
        // The dialog's path and file system are read after it is dismissed, so the dialog must
        // still hold them once closed.
        activityHost.runTask(this.dialog.getCurrentPath(), this.dialog.getFileSystem(), taskId);
    }
}
