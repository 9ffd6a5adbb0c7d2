/*
 * Runs one of three jobs chosen by mode, with target, index, flag and extra reinterpreted for each
 * job. Mode 0 reflows an EditorLayout's text on a worker thread and, unless cancelled, posts a
 * mode 1 copy of itself to the layout's handler. Mode 1 then applies the new width and clears the
 * layout's running and pending flags. Any other mode applies a permission mode to each file of a
 * PermissionDialog and posts one PermissionResultTask with the combined outcome.
 */
package libs;

import android.os.Handler;

import java.util.ArrayList;

public final class TaskRunnable2 implements Runnable {

    public final byte mode;
    public final java.lang.Object target;
    public final int index;
    public final boolean flag;
    public final java.lang.Object extra;

    public TaskRunnable2(java.lang.Object target, int index, boolean flag, java.lang.Object extra, byte mode) {
        this.mode = mode;
        this.target = target;
        this.index = index;
        this.flag = flag;
        this.extra = extra;
    }

    @Override
    public void run() {
        switch (mode) {
            case 0:
                // Runs on the worker thread: reflow the text, then hand the result back to the handler
                EditorLayout layout = (EditorLayout) target;
                final int width = index;
                final boolean completionCheck = flag;
                final Collapsible collapsible = (Collapsible) extra;

                Handler handler = layout.handler;
                // The cast requires this runnable to run on a WorkerThread; it sits outside the
                // try, so a wrong thread throws out of run.
                WorkerThread runner = ((WorkerThread) Thread.currentThread());
                try {
                    SpanEditor T = layout.text.spanLayout;
                    T.maxWidth = width;
                    T.reflow(0, 0, T.text.length(), runner);

                    // A cancelled run posts nothing and leaves layoutRunning and layoutPending
                    // unchanged.
                    if (!ThreadUtils.isCancelled(runner)) {
                        handler.post(new TaskRunnable2(layout, width, completionCheck, collapsible, (byte) 1));
                    }
                } catch (Throwable ex) {
                    Logger3.errorTagged("LAYOUT", StringUtils.toMessage(ex));
                    // On failure both flags are cleared here and a reset is still posted, so the
                    // layout is not left marked as running.
                    layout.layoutRunning = false;
                    layout.layoutPending = false;
                    handler.post(new ResetLayoutTask(layout, (byte) 1));
                }
                break;
            case 1:
                final EditorLayout layout1 = (EditorLayout) target;
                final Collapsible collapsible1 = (Collapsible) extra;
                layout1.layoutWidth = index;
                // flag carries completionCheck from mode 0: true clears the highlight, false
                // applies the pending selection.
                if (flag) {
                    collapsible1.clearHighlight();
                } else {
                    collapsible1.applyPendingSelection();
                }
                layout1.layoutRunning = (false);
                layout1.layoutPending = (false);
                layout1.handler.post(new ResetLayoutTask(layout1, (byte) 1));
                layout1.savedScroll = (-1.0F);
                layout1.cachedScrollOffset = -1f;
                break;
            default:
                PermissionDialog batch = ((PermissionDialog) target);
                java.lang.String groupId = ((java.lang.String) extra);
                ArrayList<FileEntry7> entries = batch.files;
                boolean allGranted = true;
                for (FileEntry7 entry : entries) {
                    java.lang.String action = entry.path;
                    Object permission = entry.permissions;
                    // A null permissions field falls back to the entry from
                    // InfoDialog.resolveEntry. If both are null the entry is logged and skipped
                    // without clearing allGranted, so an empty or all-skipped list still reports
                    // true.
                    if (permission == null) {
                        FileEntry7 forPermission = InfoDialog.resolveEntry(entry);
                        if (forPermission != null) {
                            permission = forPermission.permissions;
                        }
                    }
                    if (permission == null) {
                        Logger3.errorTagged("PermissionDialog", "Not supported!");
                        continue;
                    }
                    // index and flag pass straight through to setMode here.
                    boolean hasPermission = entry.getProvider().setMode(action, index, flag);

                    if (hasPermission) {

                        FileEntry7 permissionForId = InfoDialog.resolveEntry(entry);

                        // Compares the mode string without its leading type character
                        boolean right = permissionForId == null || StringUtils.isEmpty(permissionForId.getPermissions()) || permissionForId.getPermissions().length() < 10 ? false
                                : groupId.equals(permissionForId.getPermissions().substring(1, 10));

                        allGranted = allGranted && right;

                        // A PermissionTask for the resolved entry is posted only when the entry
                        // had its own permissions and a resolved entry exists.
                        if (entry.permissions != null && permissionForId != null) {
                            AppContext.handler().post(new PermissionTask(batch, permissionForId, (byte) 2));
                        }

                    } else {

                        allGranted = false;
                    }
                }
                AppContext.handler().post(new PermissionResultTask(batch, allGranted, groupId, (byte) 4));
        }
    }
}
