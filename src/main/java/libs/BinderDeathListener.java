package libs;

import android.os.IBinder;

public final class BinderDeathListener implements IBinder.DeathRecipient {
    @Override
    public final void binderDied() {
        // Resets BinderState to nulls when the linked binder dies.
        BinderState.update(null, null);
    }
}
