package libs;

import com.fenbemex.widgets.MiDraggableListView;

import java.util.ArrayList;

/**
 * Shows the storage list built off the UI thread in the drawer: a first load gets a new adapter,
 * a later one replaces the items of the adapter the list already has.
 */
public final class DrawerListTask implements Runnable {
    public final BrowseDrawerController controller;
    public final MenuItemAdapter adapter;
    public final ArrayList mounts;
    public final MiDraggableListView view;
    public final byte kind;

    public DrawerListTask(BrowseDrawerController controller, MenuItemAdapter adapter, ArrayList mounts,
            MiDraggableListView view, byte kind) {
        this.controller = controller;
        this.adapter = adapter;
        this.mounts = mounts;
        this.view = view;
        this.kind = kind;
    }

    @Override
    public final void run() {
        MenuItemAdapter current = adapter;
        if (current == null) {
            current = new MenuItemAdapter(controller.activity, mounts, 0, 1);
            BrowseDrawerController.applyItemStyle(current);
            view.setDraggable(true);
            view.setAdapter(current);
        } else {
            current.getItems().clear();
            current.getItems().addAll(mounts);
            current.notifyDataSetChanged();
        }
        view.notifyLoaded(false);
    }
}
