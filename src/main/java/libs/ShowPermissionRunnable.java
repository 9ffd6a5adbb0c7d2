package libs;

import android.app.AlertDialog;

import com.fenbemex.AppImpl;
import com.fenbemex.activities.BaseActivity;
import com.fenbemex.beta.R;

/**
 * Tells the user which permissions were denied, on the activity's UI thread. "Remember" stores
 * "1" under key, and BaseActivity.showPermissionOnce then stays silent for that message.
 * cancelable lets a tap outside close the dialog; finishOnClose ends the activity with it.
 */
public final class ShowPermissionRunnable implements Runnable {
    public final BaseActivity activity;
    public final boolean finishOnClose;
    public final String message;
    public final String key;
    public final boolean cancelable;

    public ShowPermissionRunnable(BaseActivity activity, boolean finishOnClose, String message, String key, boolean cancelable) {
        this.activity = activity;
        this.finishOnClose = finishOnClose;
        this.message = message;
        this.key = key;
        this.cancelable = cancelable;
    }

    @Override
    public final void run() {
        final BaseActivity a = this.activity;
        a.runOnUiThread(() -> {
            if (a.isFinishing()) {
                return;
            }
            AlertDialog dialog = new AlertDialog.Builder(a)
                    .setTitle(R.string.permission_denied)
                    .setMessage(message)
                    .setPositiveButton(android.R.string.ok, null)
                    .setNeutralButton(R.string.remember, (d, which) -> AppImpl.storage.setCustomKey(key, "1"))
                    .create();
            dialog.setCanceledOnTouchOutside(cancelable);
            if (finishOnClose) {
                dialog.setOnDismissListener(d -> a.finish());
            }
            dialog.show();
        });
    }
}
