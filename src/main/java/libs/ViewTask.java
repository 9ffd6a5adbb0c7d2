/*
 * Deferred UI and service work posted as a Runnable, where kind selects what run does, which type
 * target must be and what arg means. FileItemHolder posts kind 1 to focus an item after scrolling.
 * The other kinds set an editor selection, reset grid selection, cap a dialog view's height,
 * select a resource, purge or reload through RecycleHelper, or start a LocalServer instance under
 * a lock. Failures in the purge and server paths are logged and not rethrown.
 */
package libs;

import android.view.View;
import android.view.ViewGroup;

import com.fenbemex.activities.CodeEditorActivity;
import com.fenbemex.activities.LocalizeActivity;

public final class ViewTask implements Runnable {
    public final int arg;
    public final byte kind;
    public final Object target;

    public ViewTask(Object target, int arg, byte kind) {
        this.kind = kind;
        this.target = target;
        this.arg = arg;
    }

    /**
     * Starts fallbackInstance with a 30-second timeout under configLock. Arg appears only in the
     * log line, and any Throwable is logged rather than thrown out of run.
     */
    private void startTimedServer() {
        DualModeCodec codec = (DualModeCodec) this.target;
        int port = this.arg;
        try {
            Object obj = LocalServer.configLock;
            synchronized (obj) {
                LocalServer.fallbackInstance.start(false, null, codec, 30);
                AppLogger.debugTagged("LocalServer", "Temp Started. Port: " + port + " Timeout: 30 sec");
            }
        } catch (Throwable e) {
            AppLogger.errorTagged("LocalServer", StringUtils2.List(e));
        }
    }

    @Override
    public final void run() {
        byte b = this.kind;
        // The type of target and the meaning of arg depend on kind.
        switch (b) {
            case (byte) 0:
                CodeEditorView editor = (CodeEditorView) this.target;
                int positionToCenter = this.arg;
                int i = CodeEditorActivity.DEFAULT_STATE;
                editor.setSelectionAndInvalidate(positionToCenter);
                return;
            case (byte) 1:
                FileItemHolder holder = (FileItemHolder) this.target;
                int position = this.arg;
                // Focus is requested only if the scroll has given the position a view by now;
                // otherwise the task ends without retrying.
                View child = holder.One.cursor.viewAt(position);
                if (child != null) {
                    child.requestFocus();
                    return;
                }
                return;
            case (byte) 2:
                BrowseDrawerController browseDrawerController = (BrowseDrawerController) this.target;
                int i2 = this.arg;
                browseDrawerController.getClass();
                // An arg greater than 1 passes true to resetGridSelection, so 2 gives true while 1
                // or 0 gives false.
                boolean z3 = i2 > 1;
                browseDrawerController.resetGridSelection(z3);
                return;
            case (byte) 3:
                OptionDialog optionDialog = (OptionDialog) this.target;
                int i4 = this.arg;
                View view = optionDialog.Zero;
                // The view's height is only ever lowered. Nothing happens when the view is
                // detached (no window token) or is already at most arg tall. For example, a
                // 500-pixel view with arg 300 becomes 300.
                if (view != null && view.getWindowToken() != null && optionDialog.Zero.getHeight() > i4) {
                    ViewGroup.LayoutParams layoutParams = optionDialog.Zero.getLayoutParams();
                    layoutParams.height = i4;
                    optionDialog.Zero.setLayoutParams(layoutParams);
                    return;
                }
                return;
            case (byte) 4:
                LocalizeActivity localizeActivity = (LocalizeActivity) this.target;
                int i5 = this.arg;
                int i6 = LocalizeActivity.wideColumnWidth;
                localizeActivity.selectResource(i5);
                return;
            case (byte) 5:
                ScopedHolder scopedHolder = (ScopedHolder) this.target;
                int i7 = this.arg;
                RecycleHelper recycleHelper = scopedHolder.source;
                // Arg picks the purge mode from a fixed table: 0 gives 3, 1 gives 4, 2 gives 1 and
                // 3 gives 2. A value of 4 reloads all instead, and other values do nothing. A
                // failure in any of these calls is only logged.
                switch (i7) {
                    case 0:
                        try {
                            recycleHelper.purgeTrash(3);
                            return;
                        } catch (Throwable e2) {
                            AppLogger.errorTagged("RecycleHelper", StringUtils2.List(e2));
                            return;
                        }
                    case 1:
                        try {
                            recycleHelper.purgeTrash(4);
                            return;
                        } catch (Throwable e22) {
                            AppLogger.errorTagged("RecycleHelper", StringUtils2.List(e22));
                            return;
                        }
                    case 2:
                        try {
                            recycleHelper.purgeTrash(1);
                            return;
                        } catch (Throwable e222) {
                            AppLogger.errorTagged("RecycleHelper", StringUtils2.List(e222));
                            return;
                        }
                    case 3:
                        try {
                            recycleHelper.purgeTrash(2);
                            return;
                        } catch (Throwable e2222) {
                            AppLogger.errorTagged("RecycleHelper", StringUtils2.List(e2222));
                            return;
                        }
                    case 4:
                        try {
                            RecycleHelper.reloadAll();
                            return;
                        } catch (Throwable e22222) {
                            AppLogger.errorTagged("RecycleHelper", StringUtils2.List(e22222));
                            return;
                        }
                    default:
                        return;
                }
            case (byte) 6:
                startTimedServer();
                return;
            // Any kind above 6, or a negative kind, lands here and starts pendingInstance under
            // stateLock with a timeout of 0, logged as 0 sec. Arg again appears only in the log.
            default:
                DualModeCodec localServer2 = (DualModeCodec) this.target;
                int port2 = this.arg;
                try {
                    Object obj2 = LocalServer.stateLock;
                    synchronized (obj2) {
                        LocalServer.pendingInstance.start(false, null, localServer2, 0);
                        AppLogger.debugTagged("LocalServer", "Temp Started. Port: " + port2 + " Timeout: 0 sec");
                    }
                } catch (Throwable e3) {
                    AppLogger.errorTagged("LocalServer", StringUtils2.List(e3));
                }
                return;
        }
    }
}
