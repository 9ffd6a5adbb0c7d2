package libs;

import java.util.ArrayList;

public final class RemoveItemListener implements android.view.View.OnClickListener {

    public final TaskKey playlist;
    public final ArrayList items;
    public final int position;
    public final ArrayList listItems;
    public final OptionDialog dialog;

    /**
     * position indexes both items and listItems, so the two lists must hold matching entries in
     * the same order.
     */
    public RemoveItemListener(final TaskKey album, final ArrayList items, final int location, final ArrayList adapter, final OptionDialog playlistDialog) {
        this.playlist = album;
        this.items = items;
        this.position = location;
        this.listItems = adapter;
        this.dialog = playlistDialog;
    }

    // Removes the entry from both lists, saves, and closes the dialog once nothing is left.
    @Override
    public final void onClick(final android.view.View view) {
        final TaskKey playlist = this.playlist;
        final ArrayList items = this.items;
        final int position = this.position;
        final ArrayList listItems = this.listItems;
        final OptionDialog dialog = this.dialog;
        // The task's alarm is cancelled before the list changes and is saved.
        TaskScheduler.scheduleTask(playlist, true);
        // The removal from items runs while holding the items lock.
        synchronized (items) {
            items.remove(position);
        }
        TaskScheduler.saveTasks(items);
        listItems.remove(position);
        // Once the last entry is gone the dialog is dismissed instead of refreshed.
        if (listItems.size() == 0) {
            dialog.dismiss();
            return;
        }
        dialog.refresh();
    }
}
