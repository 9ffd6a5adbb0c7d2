package libs;

import android.graphics.Rect;

/**
 * Lays out a grid on the UI thread for a worker that computed its style, unless that worker was
 * cancelled meanwhile.
 */
public final class GridLayoutTask implements Runnable {
    public final BrowseDrawerController controller;
    public final BrowseGridView holder;
    public final Rect padding;
    public final KeyTypeInfo style;
    public final boolean animate;
    public final InterruptibleThread worker;

    public GridLayoutTask(BrowseDrawerController controller, BrowseGridView holder, Rect padding, KeyTypeInfo style,
            boolean animate, InterruptibleThread worker) {
        this.controller = controller;
        this.holder = holder;
        this.padding = padding;
        this.style = style;
        this.animate = animate;
        this.worker = worker;
    }

    @Override
    public final void run() {
        controller.layoutGridView(holder, padding, style, animate, worker);
    }
}
