package libs;

import android.view.View;
import android.widget.AdapterView;

import java.util.ArrayList;

/**
 * Item clicks in the drawer's bookmark menu (kind 2): the popup closes and the chosen entry runs
 * on the current grid.
 */
public final class BookmarkMenuListener implements AdapterView.OnItemClickListener {
    public final BrowseDrawerController controller;
    public final ArrayList list;
    public final byte kind;

    public BookmarkMenuListener(BrowseDrawerController controller, ArrayList list, byte kind) {
        this.controller = controller;
        this.list = list;
        this.kind = kind;
    }

    @Override
    public final void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (position < 0 || position >= list.size()) {
            return;
        }
        controller.activity.popup.dismiss();
        controller.action(controller.activity.getCurrentGrid(), (ListEntry) list.get(position));
    }
}
