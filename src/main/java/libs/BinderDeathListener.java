package libs;

import android.os.IBinder;

public final class BinderDeathListener implements IBinder.DeathRecipient {
    @Override
    public final void binderDied() {
        // Drops the Shizuku binder when the linked binder dies.
        ShizukuClient.onBinderReceived(null);
    }
}
