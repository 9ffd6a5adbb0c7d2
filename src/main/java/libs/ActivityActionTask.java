/*
 * Runs one of two actions for an activity and a target string, chosen by the action byte. It is
 * invoked through test, which ignores its arguments and always returns true.
 */
package libs;

import android.app.Activity;

import com.fenbemex.activities.PreferenceActivity;
import com.fenbemex.beta.R;

public final class ActivityActionTask implements VarargsPredicate {
    public final java.lang.String target;
    public final Activity activity;
    public final byte action;

    public ActivityActionTask(Activity activity, java.lang.String str, byte b) {
        this.action = b;
        this.activity = activity;
        this.target = str;
    }

    @Override
    public final boolean test(java.lang.Object[] objArr) {
        byte b = this.action;
        java.lang.String str = this.target;
        Activity activity = this.activity;
        // Action 0 opens app details for the target, and any Throwable there only shows a short
        // failed toast. Every other value calls PreferenceActivity.openPlayStore with no catch, so
        // its exceptions reach the caller.
        switch (b) {
            case 0:
                try {
                    PackageUtils.openAppDetails(activity, str);
                } catch (Throwable th) {
                    ToastUtils.show(activity, R.string.failed, 0, false);
                }
                break;
            default:
                PreferenceActivity.openPlayStore(activity, str);
                break;
        }
        return true;
    }
}
