package libs;

import android.view.ViewGroup;

/**
 * Reads, through root, the permissions, owner and group of an info dialog entry that has none
 * yet, then fills that page again on the UI thread while the dialog still shows it.
 */
public final class MetaLoader implements Runnable {
    public final InfoDialog dialog;
    public final FileEntry7 entry;
    public final int pageIndex;

    public MetaLoader(InfoDialog dialog, FileEntry7 entry, int pageIndex) {
        this.dialog = dialog;
        this.entry = entry;
        this.pageIndex = pageIndex;
    }

    @Override
    public void run() {
        try {
            RootAccess root = RootAccess.getInstance();
            FileEntry7 node = root == null ? null : root.getNode(entry.path);
            if (node == null || StringUtils2.isEmpty(node.getPermissions()) || Thread.currentThread().isInterrupted()) {
                return;
            }
            entry.setPermissions(node.getPermissions(), node.owner, node.group);
            dialog.uiHandler.post(new Runnable() {
                @Override
                public void run() {
                    ViewGroup page = (ViewGroup) dialog.pager.findViewWithTag("current_view_" + pageIndex);
                    if (page != null && dialog.isShowing()) {
                        dialog.populate(page, entry);
                    }
                }
            });
        } catch (Throwable e) {
            AppLogger.errorFormat("InfoDialog", "META", StringUtils2.stackTrace(e));
        }
    }
}
