/*
 * Hands status and error callbacks to the controller's postHandler as SaveStateTask runs, flagged
 * 1 for status and 0 for error. A progress event of type 14 instead reschedules the controller's
 * menuListener to run after arg1.
 */
package libs;

import android.os.Handler;

public final class LogCallbackAdapter implements StatusListener {
    public final BrowseDrawerController dialog;

    public LogCallbackAdapter(BrowseDrawerController dialog) {
        this.dialog = dialog;
    }

    @Override
    public final void onStatus(int type, String message) {
        dialog.postHandler.post(new SaveStateTask(this, type, message, (byte) 1));
    }

    @Override
    public final void onError(int type, String message) {
        dialog.postHandler.post(new SaveStateTask(this, type, message, (byte) 0));
    }

    @Override
    public final void onProgress(int type, int arg1) {
        if (type == 14) {
            Handler handler = dialog.postHandler;
            LayoutRunnable task = dialog.menuListener;
            // Cancelling the pending run first keeps at most one queued, so repeated type-14
            // events only push the run later.
            handler.removeCallbacks(task);
            handler.postDelayed(task, arg1);
        }
    }
}
