package libs;

import com.fenbemex.activities.PreferenceActivity;

/**
 * "Check now" of the settings screen, started by PreferenceActivity.checkUpdatesNow while the
 * dialog shows its progress. Kind 0 runs the update check (app and add-ons, with a toast when all
 * are up to date) on its thread and then posts kind 1, which stops the dialog's progress.
 */
public final class UpdateClickListener implements Runnable {
    public final PreferenceActivity activity;
    public final BaseDialog dialog;
    public final byte kind;

    public UpdateClickListener(PreferenceActivity activity, BaseDialog dialog, byte kind) {
        this.activity = activity;
        this.dialog = dialog;
        this.kind = kind;
    }

    @Override
    public void run() {
        if (kind == 0) {
            new UpdateChecker(false, true).run();
            activity.runOnUiThread(new UpdateClickListener(activity, dialog, (byte) 1));
            return;
        }
        dialog.hideProgress();
    }
}
