/*
 * Runs one of two jobs, chosen by mode. Mode 0 builds a QR bitmap from path on the calling thread
 * and posts it to the UI thread through a TaskDispatcher in mode 8. Any other mode shows path as
 * toast text.
 */
package libs;

import android.app.Activity;
import android.graphics.Bitmap;

import com.fenbemex.activities.ConfigServerActivity;

public final class ServerConfigTask implements Runnable {

    public final byte mode;
    public final ConfigServerActivity activity;
    public final String path;


    public ServerConfigTask(final ConfigServerActivity activity, final String s, final byte mode) {
        this.mode = mode;
        this.activity = activity;
        this.path = s;
    }


    @Override
    public final void run() {

        final byte mode = this.mode;
        final String path = this.path;
        final Activity activity = this.activity;

        switch (mode) {

            case 0:
                // Bitmap creation runs on the thread that runs this task; only the result goes
                // through runOnUiThread.
                final Bitmap call = ConfigServerActivity.createQrBitmap(path);
                activity.runOnUiThread(new TaskDispatcher(activity, call, (byte) 8));
                break;

            default:
                final boolean editing = ConfigServerActivity.editing;
                ToastUtils.show(activity, path, 0, false);
                break;
        }
    }
}
