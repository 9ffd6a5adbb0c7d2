/*
 * When run, shows the localized failed message as a toast on the given activity. Both switch
 * branches make the same call with the same arguments, so the kind value does not change what is
 * shown.
 */
package libs;

import android.app.Activity;
import com.fenbemex.beta.R;

public final class ShowFailureRunnable implements Runnable {
    public final byte kind;
    public final Activity activity;

    public ShowFailureRunnable(Activity act, byte kind) {
        this.kind = kind;
        this.activity = act;
    }

    @Override
    public void run() {
        switch (kind) {
            case 0:
                ToastUtils.show(activity, R.string.failed, 0, false);
                break;
            default:
                ToastUtils.show(activity, R.string.failed, 0, false);
                break;
        }
    }
}
