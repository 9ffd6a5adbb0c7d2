package libs;

/**
 * Refreshes the grids of a controller. Action 0 resets every grid and queues action 1 for each of them and action 2
 * for this task's grid; action 1 reloads a single grid; any other action finishes the refresh.
 */
public final class GridTask implements Runnable
{
    public final ActionBarController owner;
    public final BrowseGridView grid;
    public final byte action;
    
    public GridTask(ActionBarController sas, BrowseGridView gv, byte a) {
        action = a;
        owner = sas;
        grid = gv;
    }

    @Override
    public final void run()
    {
        switch (action)
        {
            case 0:
                // Handler posts run in order, so each grid's action 1 runs before the single
                // action 2 posted after this loop.
                for (BrowseGridView g : owner.activityHost.activity.pager.getGrids())
                {
                    // Only grids with a non-empty filter are emptied and updated; every grid still
                    // gets a path update and a reload.
                    if (!StringUtils2.isEmpty(g.getIAdapter().getFilter())) {
                        BaseFileModel adapter = g.getIAdapter();
                        // Cleared under the entries lock, so code synchronizing on that list never
                        // sees it half cleared.
                        synchronized (adapter) {
                            adapter.clear(false);
                        }
                        // This runs on a worker thread: the grid is told on the main thread.
                        g.post(adapter::notifyDataSetChanged);
                    }
                    owner.activityHost.prepareDrawer(g);
                    owner.refreshHandler.post(new GridTask(owner, g, (byte) 1));
                }

                owner.refreshHandler.post(new GridTask(owner, grid, (byte) 2));
                break;
            case 1:
                if (grid.getIAdapter() instanceof FileListStore) {
                    owner.activityHost.activity.refreshGrid(grid, null);
                }
                else if (grid.getIAdapter() instanceof CursorPager) {
                    grid.getIAdapter().prepare();
                }

                grid.setRefreshingState(false);
                // The empty state is recomputed from the item count after the reload.
                grid.setEmptyVisible(grid.getCount() == 0);
                break;
            default:
                owner.activityHost.applySelectionToTab(grid, grid.getIAdapter().selected, false, false);
                owner.searching = false;
                // Bars refresh unless this is the main bar with fixed bars; views update only for
                // the main bar.
                if (!owner.mainBar) {
                    owner.updateBars(true);
                }
                else
                {
                    if (!owner.activityHost.activity.topBarOnly) {
                        owner.updateBars(true);
                    }
                    owner.rebuildBars();
                }
                break;
        }
    }
}
