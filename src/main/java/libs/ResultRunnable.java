package libs;

import com.fenbemex.activities.PreferenceActivity;
import com.fenbemex.beta.R;

/**
 * Hands a background job's outcome to the UI thread, by kind: 5 closes the export folder dialog
 * on success (PreferenceActivity.showResultDialog), 6 runs the installed pack's PreferenceHost,
 * and the one-argument form (an add-on copied into place) only reports done or failed.
 */
public final class ResultRunnable implements Runnable {
    public final boolean success;
    public final Object target;
    public final byte kind;

    public ResultRunnable(boolean success, Object target, byte kind) {
        this.success = success;
        this.target = target;
        this.kind = kind;
    }

    public ResultRunnable(boolean success) {
        this(success, null, (byte) 0);
    }

    @Override
    public void run() {
        switch (kind) {
            case 5:
                PreferenceActivity.showResultDialog(success, (ChoiceDialog) target);
                return;
            case 6:
                ((PreferenceHost) target).execute(success);
                return;
            default:
                ToastUtils.show(success ? R.string.done : R.string.failed);
        }
    }
}
