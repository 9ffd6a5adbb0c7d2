package libs;

import android.content.BroadcastReceiver;
import android.content.Context;

/** Context calls that may fail harmlessly. */
public final class ContextUtils {
    private ContextUtils() {
    }

    /** Unregisters the receiver; one that is not registered (or null) is ignored. */
    public static void unregister(Context context, BroadcastReceiver receiver) {
        if (context == null || receiver == null) {
            return;
        }
        try {
            context.unregisterReceiver(receiver);
        } catch (IllegalArgumentException notRegistered) {
            AppLogger.debugTagged("ContextUtils", "Receiver not registered");
        }
    }
}
