/*
 * Runs an action for an id on whatever thread executes it: mode 0 starts a TrackSelectTask on a
 * new InterruptibleThread through the app's permission helper, and any other mode asks
 * TaskScheduler to run the task with that id.
 */
package libs;

import com.fenbemex.AppImpl;
import com.fenbemex.beta.R;
import com.fenbemex.services.WorkService;

public final class TaskRunnable3 implements Runnable {
    public final byte mode;
    public final int id;

    public TaskRunnable3(byte mode, int id) {
        this.mode = mode;
        this.id = id;
    }

    @Override
    public final void run() {
        byte currentMode = mode;
        int identifier = id;

        switch (currentMode) {
            case 0:
                PermissionHelper helper = AppImpl.permissionHelper;

                // Skipped when no permission helper exists or its service is not connected.
                if (helper != null && helper.serviceConnection.isConnected()) {
                    // The work runs on its own thread, so this runnable returns without waiting
                    // for it.
                    InterruptibleThread thread = new InterruptibleThread(
                            new TrackSelectTask(helper, identifier, (byte) 1)
                    );
                    thread.start();
                }
                break;

            default:
                int flags = WorkService.DEFAULT_FLAGS;

                try {
                    // A false result shows the not_exists message; a thrown error is only logged
                    // under TASKER.
                    if (!TaskScheduler.runIfDue(null, identifier)) {
                        ToastUtils.show(R.string.not_exists);
                    }
                } catch (Throwable th) {
                    AppLogger.error("TASKER", StringUtils2.errorMessage(th));
                }
                break;
        }
    }
}
