package libs;

import android.graphics.Point;

/**
 * The search bar's live filter (ActionBarController.runSearch2). Stage 0 is the debounced post on
 * the UI thread: it starts the filter thread for the latest text, grid and mode. Stage 1 runs
 * BaseFileModel.filter on that thread; stage 2 shows its result on the UI thread. A cancelled or
 * failed filter (null counts) leaves the grid as it is.
 */
public final class FilterRunnable implements Runnable {
    public final ActionBarController controller;
    public final byte stage;
    public String filter;
    public BrowseGridView grid;
    public int mode;
    public Point counts;

    public FilterRunnable(ActionBarController controller) {
        this(controller, (byte) 0);
    }

    public FilterRunnable(ActionBarController controller, byte stage) {
        this.controller = controller;
        this.stage = stage;
    }

    @Override
    public final void run() {
        switch (stage) {
            case 0: {
                FilterRunnable worker = new FilterRunnable(controller, (byte) 1);
                worker.filter = filter;
                worker.grid = grid;
                worker.mode = mode;
                (controller.filterWorker = new InterruptibleThread(worker, "T_FILTER")).start();
                return;
            }
            case 1: {
                Point result = grid.getIAdapter().filter(mode, filter);
                if (result == null || Thread.currentThread().isInterrupted()) {
                    return;
                }
                FilterRunnable done = new FilterRunnable(controller, (byte) 2);
                done.grid = grid;
                done.counts = result;
                controller.activityHost.activity.runOnUiThread(done);
                return;
            }
            default:
                grid.getIAdapter().notifyDataSetChanged();
                grid.setRefreshingState(false);
                grid.setEmptyVisible(counts.x + counts.y == 0);
                controller.updateCountLabel(grid, counts, true);
        }
    }
}
