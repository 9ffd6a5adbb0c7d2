package libs;

import android.view.View;
import android.widget.AdapterView;

/**
 * A long press on a drawer entry opens its path through the navigator (drawer action 2).
 */
public final class DrawerItemLongClickListener implements AdapterView.OnItemLongClickListener {
    public final BrowseDrawerController controller;

    public DrawerItemLongClickListener(BrowseDrawerController controller) {
        this.controller = controller;
    }

    @Override
    public final boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        Object item = parent.getItemAtPosition(position);
        if (!(item instanceof ListEntry)) {
            return false;
        }
        controller.onDrawerAction((ListEntry) item, 2);
        return true;
    }
}
