package libs;

import android.view.View;
import android.widget.TextView;

import com.fenbemex.AppImpl;

/**
 * The title of the drawer's header (BrowseDrawerController.setupDrawerHeader): while recent
 * folders are kept, a tap switches the drawer between the bookmarks (drawer mode 0) and the
 * history (mode 1), and keeps the choice.
 */
public final class DrawerModeClickListener implements View.OnClickListener {
    public final BrowseDrawerController controller;
    /** The drawer's panel that holds the header and the list. */
    public final View drawerView;
    public final TextView pathView;

    public DrawerModeClickListener(BrowseDrawerController controller, View drawerView, TextView pathView) {
        this.controller = controller;
        this.drawerView = drawerView;
        this.pathView = pathView;
    }

    @Override
    public final void onClick(View view) {
        SettingsStore settings = AppImpl.storage;
        if (!settings.hasRecent()) {
            return;
        }
        int mode = settings.getDrawerMode() == 0 ? 1 : 0;
        settings.setDrawerMode(mode);
        if (mode == 0) {
            controller.setupSwipeDrawer(drawerView);
        } else {
            controller.setupSimpleDrawer(drawerView);
        }
    }
}
