package libs;

import android.view.View;
import android.widget.AdapterView;

/**
 * A tap on a drawer entry (bookmark list, kind 0, or history list, kind 1) opens it.
 */
public final class DrawerItemClickListener implements AdapterView.OnItemClickListener {
    public final BrowseDrawerController controller;
    public final byte kind;

    public DrawerItemClickListener(BrowseDrawerController controller, byte kind) {
        this.controller = controller;
        this.kind = kind;
    }

    @Override
    public final void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Object item = parent.getItemAtPosition(position);
        if (item instanceof ListEntry) {
            controller.onDrawerAction((ListEntry) item, 2);
        }
    }
}
