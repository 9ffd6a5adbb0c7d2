/*
 * Receives storage and package broadcasts. Mount, unmount and eject events first refresh
 * AppImpl.volumeRegistry. Those actions, and also the app's own MEDIA_UPDATED, package added or
 * removed, media removed, bad removal and checking actions, are then posted to the activity's UI
 * thread as a DispatchRunnable2 that carries the action and the intent. A null intent or action is
 * ignored, and every action is compared without regard to case.
 */
package libs;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.fenbemex.AppImpl;

public final class MediaReceiver extends BroadcastReceiver {

    public final ActivityHost activity;

    public MediaReceiver(ActivityHost activityhost) {
        activity = activityhost;
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        boolean flag;
        java.lang.String action;
        boolean flag1;
        if (intent == null)
            return;
        if ((action = intent.getAction()) == null)
            return;
        // Only these three actions refresh the volume registry; the other actions below are
        // dispatched without a refresh.
        if ("android.intent.action.MEDIA_UNMOUNTED".equalsIgnoreCase(action) || "android.intent.action.MEDIA_MOUNTED".equalsIgnoreCase(action) || "android.intent.action.MEDIA_EJECT".equalsIgnoreCase(action)) {
            flag = true;
        } else {
            flag = false;
        }
        if (flag) {
            AppImpl.volumeRegistry.refresh();
        }
        if (!flag && !"com.fenbemex.MEDIA_UPDATED".equalsIgnoreCase(action) && !"android.intent.action.PACKAGE_ADDED".equalsIgnoreCase(action) && !"android.intent.action.PACKAGE_REMOVED".equalsIgnoreCase(action) && !"android.intent.action.MEDIA_REMOVED".equalsIgnoreCase(action) && !"android.intent.action.MEDIA_BAD_REMOVAL".equalsIgnoreCase(action) && !"android.intent.action.MEDIA_CHECKING".equalsIgnoreCase(action)) {
            flag1 = false;
        } else {
            flag1 = true;
        }
        if (flag1) {
            // The work is posted to the UI thread because onReceive may run while the UI is busy;
            // any other action is dropped.
            activity.runOnUiThread(new DispatchRunnable2(this, action, intent, (byte) 24));
        }
    }

}
