package libs;

import android.view.View;

/**
 * The hidden children of a ParentView, the views it keeps while they leave the list: host is the
 * list's ViewBridge and hiddenBits tells by child index which child is hidden.
 */
public final class ChildTracker {
    public final Object host;
    public final Object hiddenBits;

    public ChildTracker(ViewBridge bridge) {
        this.host = bridge;
        this.hiddenBits = new IndexBits(bridge.host);
    }

    public void unhide(View view) {
        ((ViewBridge) host).host.hiddenViews.remove(view);
    }
}
