package libs;

import android.widget.EditText;

import java.util.LinkedHashSet;

/**
 * Deferred action: opens the entry's encrypted source with the key typed, then opens the single
 * entry (BrowseDrawerController.openContent's last step, with the same choose/single/position).
 */
public final class ApplyRunnable implements Runnable {
    public final BrowseDrawerController target;
    public final FileEntry7 item;
    public final EditText input;
    public final boolean enabled;
    public final boolean notify;
    public final int mode;

    public ApplyRunnable(BrowseDrawerController controller, FileEntry7 entry, EditText text, boolean enabled, boolean notify, int mode) {
        this.target = controller;
        this.item = entry;
        this.input = text;
        this.enabled = enabled;
        this.notify = notify;
        this.mode = mode;
    }

    @Override
    public final void run() {
        FileEntry7 entry = this.item;
        // The field text is read when run executes, not when this runnable is built.
        // The entry's own file system (the archive) takes the key; nothing registers it with CacheRegistry.
        entry.getFileSystem().setPassword(this.input.getText().toString());
        // A one-element set keeps the shared selection to just this entry.
        LinkedHashSet selection = new LinkedHashSet<>();
        selection.add(entry);
        new FileOpenTask(this.target.activity, false, selection, entry, this.enabled, true, this.notify, false, false, this.mode).run();
    }
}
