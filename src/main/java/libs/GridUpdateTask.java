/*
 * Runnable that applies a path change to the browser grids on the UI side. Modes 0 and every
 * unlisted mode simply open the path in the given grid. Mode 1 walks every grid in the pager: the
 * grid whose id matches navigates to the path, and each other grid showing a location on the same
 * volume is refreshed.
 */
package libs;

import com.fenbemex.AppImpl;

public final class GridUpdateTask implements Runnable {
    public final byte mode;
    public final BrowseDrawerController owner;
    public final BrowseGridView item;
    public final String value;

    public GridUpdateTask(BrowseDrawerController controller, BrowseGridView grid, String str, byte mode) {
        this.mode = mode;
        this.owner = controller;
        this.item = grid;
        this.value = str;
    }

    @Override
    public final void run() {
        byte mode = this.mode;
        String value = this.value;
        BrowseDrawerController owner = this.owner;
        BrowseGridView item = this.item;
        switch (mode) {
            case 0:
                owner.openPath(item, value);
                return;
            case 1:
                // Grids are matched by view id, not by reference. The matching grid records the
                // path in its history and sets it before navigating.
                for (BrowseGridView grid : owner.activity.getPager().getGrids()) {
                    if (item.getId() == grid.getId()) {
                        grid.rememberPath(value);
                        grid.setPath(value);
                        owner.navigateTo(grid, value, null, false, null);
                    } else if (grid.getIAdapter() != null) {
                        String currentPath = grid.getIAdapter() != null ? grid.getIAdapter().path : "";
                        // Both paths are turned into volumes and compared with sameItem, so a grid
                        // on the same volume as the new path is refreshed even if its folder
                        // differs.
                        if (VolumeRegistry.sameItem(AppImpl.volumeRegistry.createVolume(currentPath, true), AppImpl.volumeRegistry.createVolume(value, true))) {
                            BaseFileModel adapter = grid.getIAdapter();
                            adapter.resetCancel();
                            adapter.notifyDataSetChanged();
                            // The adapter is cleared of any cancel state and redrawn at once, and
                            // it is also flagged so that it reloads its contents later.
                            adapter.needsRefresh = true;
                        }
                    }
                }
                return;
            default:
                owner.openPath(item, value);
                return;
        }
    }
}
