package libs;

import android.app.Activity;
import android.content.Intent;

/**
 * Opens the volume's access picker once the explanation dialog is confirmed.
 */
public final class OpenVolumeClickListener implements VarargsPredicate {
    public final Activity activity;
    public final Intent intent;
    public final int requestCode;

    public OpenVolumeClickListener(Activity activity, Intent intent, int requestCode) {
        this.activity = activity;
        this.intent = intent;
        this.requestCode = requestCode;
    }

    @Override
    public boolean test(Object... args) {
        try {
            DocFileGate.viewFile(activity, intent, requestCode);
            return true;
        } catch (Throwable e) {
            AppLogger.errorFormat("DOC", "START", StringUtils2.getStackTrace(e));
            return false;
        }
    }
}
