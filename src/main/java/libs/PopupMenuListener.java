package libs;

import android.view.View;
import android.widget.AdapterView;

import java.util.ArrayList;

/**
 * Item clicks in a popup menu of the browse screen (BrowseDrawerController.showPopupMenu): the
 * popup closes and the chosen entry goes to callback when one was given, else it runs as a menu
 * action on holder's grid.
 */
public final class PopupMenuListener implements AdapterView.OnItemClickListener {
    public final BrowseDrawerController controller;
    public final VarargsPredicate callback;
    public final ArrayList list;
    public final BrowseGridView holder;

    public PopupMenuListener(BrowseDrawerController controller, VarargsPredicate callback, ArrayList list, BrowseGridView holder) {
        this.controller = controller;
        this.callback = callback;
        this.list = list;
        this.holder = holder;
    }

    @Override
    public final void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (position < 0 || position >= list.size()) {
            return;
        }
        controller.activity.popup.dismiss();
        ListEntry entry = (ListEntry) list.get(position);
        if (callback != null) {
            callback.test(entry);
        } else {
            controller.action(holder, entry);
        }
    }
}
