package libs;

import android.view.View;

import com.fenbemex.activities.LocalizeActivity;

/**
 * The debounced refreshes of the paged file dialogs, posted to their handler. For HashDialog and
 * InfoDialog, kind 0 runs after a page change: the new page's view (tagged "current_view_" plus
 * its index) becomes the pager's current view and is filled for the current entry. Kind 1 runs
 * once the pager is idle: the hash dialog starts the current page's hashes;
 * the info dialog starts its size and metadata jobs. For LocalizeActivity, kind 1 reloads the
 * edited file from the activity's intent.
 */
public final class RefreshTask implements Runnable {
    public final Object owner;
    public final byte kind;

    public RefreshTask(Object owner, byte kind) {
        this.owner = owner;
        this.kind = kind;
    }

    @Override
    public final void run() {
        if (owner instanceof HashDialog) {
            HashDialog dialog = (HashDialog) owner;
            if (kind == 0) {
                View page = dialog.pager.findViewWithTag("current_view_" + dialog.currentPage);
                if (page != null) {
                    dialog.pager.currentView = page;
                    dialog.bindHashViews(page, dialog.currentEntry);
                }
            } else {
                if (dialog.pager.currentView != null) {
                    dialog.bindHashViews(dialog.pager.currentView, dialog.currentEntry);
                }
            }
        } else if (owner instanceof InfoDialog) {
            InfoDialog dialog = (InfoDialog) owner;
            if (kind == 0) {
                View page = dialog.pager.findViewWithTag("current_view_" + dialog.pageIndex);
                if (page instanceof android.view.ViewGroup && dialog.currentEntry != null) {
                    dialog.pager.currentView = page;
                    dialog.populate((android.view.ViewGroup) page, dialog.currentEntry);
                }
            } else {
                dialog.refreshViews(dialog.pager.currentView, dialog.currentEntry);
            }
        } else if (owner instanceof LocalizeActivity) {
            LocalizeActivity activity = (LocalizeActivity) owner;
            activity.loadFromIntent(activity.getIntent());
        }
    }
}
