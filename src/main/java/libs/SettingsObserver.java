/*
 * Observer whose callbacks run on the mainHandler and that also receives notifications of its own
 * changes.
 */
package libs;

import android.database.ContentObserver;

public final class SettingsObserver extends ContentObserver {
    public SettingsObserver() {
        super(AppUtils4.mainHandler());
    }

    @Override
    public final boolean deliverSelfNotifications() {
        return true;
    }
}
