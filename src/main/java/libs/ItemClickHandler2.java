/*
 * Reacts to taps on the drawer list of a BrowseDrawerController. The action byte chosen at
 * construction decides what a tap does. With action 0 the entry is looked up with kind 14. A
 * folder has its shared flag toggled and is synced back in place. Anything else closes a non-fixed
 * drawer and starts a DrawerOpenTask in mode 1 on its own InterruptibleThread. Every other action
 * looks the entry up with kind 8, closes the drawer, and opens the path in mode 2. If no item is
 * found, it only closes the drawer.
 */
package libs;

import android.view.View;
import android.widget.AdapterView;

import com.fenbemex.AppImpl;

public final class ItemClickHandler2 implements AdapterView.OnItemClickListener {

    public final BrowseDrawerController host;
    public final byte action;

    public ItemClickHandler2(final BrowseDrawerController mainDrawer, final byte act) {
        this.action = act;
        this.host = mainDrawer;
    }

    @Override
    public final void onItemClick(final AdapterView adapterView, final View view, final int position, final long id) {
        switch (this.action) {
            case 0:
                ListEntry clickedItem = null;
                // Reads the item only when the adapter has entries; otherwise the item stays null
                // and the tap is ignored.
                if (this.host.drawerList.getAdapter().getCount() > 0) {
                    clickedItem = (ListEntry) this.host.drawerList.getAdapter().getItem(position);
                }

                if (clickedItem != null) {
                    final String path = (String) clickedItem.getDataAt(0);
                    FileEntry9 entry = AppImpl.zipHelper.getEntry(14, path);
                    boolean isFile;
                    if (entry == null || !entry.isFolder()) {
                        // A missing entry counts as not a file; otherwise the entry's "file" flag
                        // decides.
                        isFile = (entry != null && entry.getBoolean("file"));
                        if (!AppImpl.storage.isFixedDrawer()) {
                            this.host.drawer.animateDrawer(true, false);
                        }
                        // Opening runs off the UI thread so the lookup and loading do not block
                        // the click handler.
                        new InterruptibleThread(new DrawerOpenTask(this.host, isFile, path, (byte) 1)).start();
                    } else {
                        // Toggle the shared flag of the folder
                        String sharedFlag = "0";
                        // Flips the flag: a shared folder becomes "0", an unshared one becomes
                        // "1".
                        if (!entry.isShared()) {
                            sharedFlag = "1";
                        }
                        // The mode is set to the folder marker before syncing, so the stored entry
                        // is written back as a folder.
                        entry.mode = "*fldr*";
                        entry.shared = sharedFlag;
                        AppImpl.zipHelper.syncEntry(entry, true);
                    }
                }
                break;


            default:
                ListEntry selectedItem = null;
                if (this.host.drawerList.getAdapter().getCount() > 0) {
                    selectedItem = (ListEntry) this.host.drawerList.getAdapter().getItem(position);
                }

                // A tap that gives no item still closes a non-fixed drawer, so the drawer does not
                // stay open.
                if (selectedItem == null) {
                    if (this.host.drawer != null && !AppImpl.storage.isFixedDrawer()) {
                        this.host.drawer.animateDrawer(true, false);
                    }
                } else {
                    final String path = (String) selectedItem.getDataAt(0);
                    final FileEntry9 entry = AppImpl.zipHelper.getEntry(8, path);
                    final boolean isFile = entry != null && entry.getBoolean("file");
                    if (this.host.drawer != null && !AppImpl.storage.isFixedDrawer()) {
                        this.host.drawer.animateDrawer(true, false);
                    }
                    new InterruptibleThread(new DrawerOpenTask(this.host, isFile, path, (byte) 2)).start();
                }
        }
    }
}
