package libs;

import com.fenbemex.activities.ConfigServerActivity;

/**
 * UI-thread follow-up on the server config screen. Kind 1, after an account was removed from
 * accountList: the list is stored and the accounts combo shown again.
 */
public final class ConfigServerRunnable implements Runnable {
    public final ConfigServerActivity activity;
    public final byte kind;

    public ConfigServerRunnable(ConfigServerActivity activity, byte kind) {
        this.activity = activity;
        this.kind = kind;
    }

    @Override
    public final void run() {
        if (kind == 1) {
            activity.saveAccounts();
            activity.populateAccounts();
        }
    }
}
