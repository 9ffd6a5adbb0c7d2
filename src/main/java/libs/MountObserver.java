package libs;

import android.content.BroadcastReceiver;

/**
 * Watches one bookmarked location for mount changes through its registered receiver.
 */
public final class MountObserver {
    public BroadcastReceiver receiver;
}
