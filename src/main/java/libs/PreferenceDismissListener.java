/*
 * Runs cleanup on a PreferenceActivity when a dialog is dismissed. The byte kind, fixed at
 * construction, chooses which cleanup runs, so each dismissal takes exactly one branch.
 */
package libs;

import android.content.DialogInterface;

import com.fenbemex.activities.PreferenceActivity;

public final class PreferenceDismissListener implements DialogInterface.OnDismissListener {
    public final byte kind;
    public final PreferenceActivity activity;

    public PreferenceDismissListener(PreferenceActivity activity, byte kind) {
        this.kind = kind;
        this.activity = activity;
    }

    @Override
    public final void onDismiss(DialogInterface dialog) {
        byte kind = this.kind;
        PreferenceActivity activity = this.activity;
        // Kind 0 marks the skin dialog as no longer shown; every other kind clears the activity's
        // picker instead.
        switch (kind) {
            case 0:
                boolean checking = PreferenceActivity.checkingUpdates;
                activity.skinDialogShown = false;
                break;
            default:
                boolean checking2 = PreferenceActivity.checkingUpdates;
                activity.clearPicker();
                break;
        }
    }
}
