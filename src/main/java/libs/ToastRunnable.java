/*
 * Runnable that shows one toast on the activity, chosen by a byte code. Codes 0 and 2 cancel the
 * current toast first.
 */
package libs;

import android.app.Activity;

import com.fenbemex.activities.SQLiteEditorActivity;
import com.fenbemex.beta.R;

public final class ToastRunnable implements Runnable {
    public final Activity activity;
    public final byte value;

    public ToastRunnable(Activity activity, byte b) {
        this.value = b;
        this.activity = activity;
    }

    @Override
    public final void run() {
        Activity activity = this.activity;
        // 0 shows wrong_key; 1, 4 and 5 show failed; 2 shows no_item; 3 shows not_exists; any
        // other value shows not_supported.
        switch (this.value) {
            case 0:
                ToastUtils.cancelCurrent();
                ToastUtils.show(activity, R.string.wrong_key, 0, false);
                return;
            case 1:
                ToastUtils.show(activity, R.string.failed, 0, false);
                return;
            case 2:
                ToastUtils.cancelCurrent();
                ToastUtils.show(activity, R.string.no_item, 0, false);
                return;
            case 3:
                ToastUtils.show(activity, R.string.not_exists, 0, false);
                return;
            case 4:
                ToastUtils.show(activity, R.string.failed, 0, false);
                return;
            case 5:
                int i = SQLiteEditorActivity.MODE_DEFAULT;
                ToastUtils.show(activity, R.string.failed, 0, false);
                return;
            default:
                ToastUtils.show(activity, R.string.not_supported, 0, false);
                return;
        }
    }
}
