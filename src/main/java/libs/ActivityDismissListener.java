package libs;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;

/**
 * Dismiss of a dialog that an activity showed for the file it was started to view (kind 5, the
 * torrent dialog): the activity ends with the dialog when a VIEW intent brought it up for that
 * file, as it does when the torrent can't be read; opened from the app itself, it stays.
 */
public final class ActivityDismissListener implements DialogInterface.OnDismissListener {
    public final Activity activity;
    public final byte kind;

    public ActivityDismissListener(Activity activity, byte kind) {
        this.activity = activity;
        this.kind = kind;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        Intent intent = activity.getIntent();
        if (intent != null && Intent.ACTION_VIEW.equals(intent.getAction()) && !activity.isFinishing()) {
            activity.finish();
        }
    }
}
