package libs;

import java.util.HashSet;

/**
 * One step of a batch on the trash (DocxElementHandler kind 9): the action, the folder it
 * concerns, the trashed items it takes (RecycleHelper.Item), and whether the folder and target
 * are reloaded afterwards.
 */
public final class TrashAction {
    public final int action;
    public final FileEntry7 parent;
    public final HashSet entries;
    public final boolean refreshParent;
    public final FileEntry7 target;

    public TrashAction(int action, FileEntry7 parent, HashSet entries, boolean refreshParent, FileEntry7 target) {
        this.action = action;
        this.parent = parent;
        this.entries = entries;
        this.refreshParent = refreshParent;
        this.target = target;
    }
}
