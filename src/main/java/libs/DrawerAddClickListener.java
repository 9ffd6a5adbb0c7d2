package libs;

import android.view.View;

import com.fenbemex.AppImpl;

/**
 * The button in the drawer's header: in bookmark mode (0) it opens the bookmark menu, in history
 * mode (1) it clears the history (bookmarkEntries) and its saved copy.
 */
public final class DrawerAddClickListener implements View.OnClickListener {
    public final BrowseDrawerController controller;
    public final int mode;
    public final byte kind;

    public DrawerAddClickListener(BrowseDrawerController controller, int mode, byte kind) {
        this.controller = controller;
        this.mode = mode;
        this.kind = kind;
    }

    @Override
    public final void onClick(View view) {
        if (mode == 1) {
            controller.bookmarkEntries.clear();
            AppImpl.zipHelper.clearByPid(8);
            controller.historyChanged = true;
            controller.showHistory(controller.drawerList);
        } else {
            controller.showBookmarkMenu(view);
        }
    }
}
