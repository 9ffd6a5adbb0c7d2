/*
 * Refreshes the drawer's grids, then either shares the selected files or opens them, depending on
 * force.
 */
package libs;

import com.fenbemex.beta.R;
import java.util.HashSet;

public final class RefreshTask2 implements Runnable {
    public final BrowseDrawerController owner;
    public final HashSet selection;
    public final FileEntry7 target;
    public final int fromIndex;
    public final boolean flagA;
    public final boolean flagB;
    public final int limit;
    public final boolean force;
    public final int position;
    public final boolean reload;

    public RefreshTask2(BrowseDrawerController controller, boolean z, int i, int i2, boolean z2, HashSet set, int i3, FileEntry7 entry, boolean z3, boolean z4) {
        this.owner = controller;
        this.force = z;
        this.position = i;
        this.limit = i2;
        this.reload = z2;
        this.selection = set;
        this.fromIndex = i3;
        this.target = entry;
        this.flagA = z3;
        this.flagB = z4;
    }

    @Override
    public final void run() {
        boolean z;
        this.owner.refreshAllGrids();
        // With force set, a position equal to limit with no reload only shows a done message; any
        // other combination shares the selection.
        if (this.force) {
            if (!(this.position == this.limit && !this.reload)) {
                int i = this.position;
                if (this.limit == i || i == 1) {
                    z = true;
                } else {
                    z = false;
                }
                IntentHelper.shareFilesBatch(this.owner.activity, this.selection);
                return;
            }
            ToastUtils.showMessage(R.string.done);
            return;
        }
        // Without force, the flag is true only for at most one selected file whose position
        // differs from fromIndex, for example one file, position 2, fromIndex 0.
        z = this.selection.size() <= 1 && this.position != this.fromIndex;
        // FileOpenTask runs on this thread, not on a new one.
        new FileOpenTask(this.owner.activity, false, this.selection, this.target, this.flagA, this.flagB, z, false, false, 0).run();
    }
}
