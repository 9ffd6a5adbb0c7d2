package libs;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

/**
 * Ties a playback session to the player screen that shows it: the activity, and the handler on
 * its UI thread that player events are posted to.
 */
public final class PlayerHolder {
    public final Activity activity;
    public final Handler handler;

    public PlayerHolder(Activity activity) {
        this.activity = activity;
        this.handler = new Handler(Looper.getMainLooper());
    }
}
