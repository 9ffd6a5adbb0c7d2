package libs;

import java.util.Set;

/**
 * Shares a set of files once access to them has been granted.
 */
public final class ShareTask implements Runnable {
    public final BrowseDrawerController controller;
    public final Set set;
    public final byte kind;

    public ShareTask(BrowseDrawerController controller, Set set, byte kind) {
        this.controller = controller;
        this.set = set;
        this.kind = kind;
    }

    @Override
    public void run() {
        IntentHelper.shareFilesBatch(controller.activity, set);
    }
}
