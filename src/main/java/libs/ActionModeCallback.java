/*
 * Hides the owner's top bar while a contextual action mode is shown and restores it when the mode
 * ends. Creating the mode always succeeds, and item clicks are never handled here.
 */
package libs;

public final class ActionModeCallback implements android.view.ActionMode.Callback {
    public final ActivityHost owner;

    public ActionModeCallback(ActivityHost activityHost) {
        this.owner = activityHost;
    }

    @Override // android.view.ActionMode.Callback
    public final boolean onActionItemClicked(android.view.ActionMode actionMode, android.view.MenuItem menuItem) {
        // Returning false means this callback never consumes an action item click.
        return false;
    }

    @Override // android.view.ActionMode.Callback
    public final boolean onCreateActionMode(android.view.ActionMode actionMode, android.view.Menu menu) {
        return true;
    }

    @Override // android.view.ActionMode.Callback
    public final void onDestroyActionMode(android.view.ActionMode actionMode) {
        // 0 is View.VISIBLE; the check skips the call when the bar is already shown.
        if (this.owner.topBar.getVisibility() != 0) {
            this.owner.topBar.setVisibility(0);
        }
    }

    @Override // android.view.ActionMode.Callback
    public final boolean onPrepareActionMode(android.view.ActionMode actionMode, android.view.Menu menu) {
        // 8 is View.GONE, so the bar also gives up its layout space; prepare may run several
        // times, hence the guard.
        if (this.owner.topBar.getVisibility() != 8) {
            this.owner.topBar.setVisibility(8);
        }
        return true;
    }
}
