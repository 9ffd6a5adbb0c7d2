/*
 * Service callbacks that update ShizukuManager's shared service and binding fields, each under a
 * lock on ShizukuManager.class. Every callback clears binding; a connection stores the service
 * only when the binder is non-null and answers pingBinder, and a disconnect or binding death sets
 * it to null.
 */
package libs;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

public final class ShizukuServiceConnection implements ServiceConnection {
    @Override
    public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
        synchronized (ShizukuManager.class) {
            ShizukuManager.binding = false;
            // A null or dead binder logs a failure and leaves ShizukuManager.service unchanged.
            if (iBinder != null) {
                if (iBinder.pingBinder()) {
                    ShizukuManager.service = UserServiceStub.Object(iBinder);
                    AppLogger.debugTagged("SHIZUKU", "Service connected.");
                    return;
                }
            }
            AppLogger.debugTagged("SHIZUKU", "Service failed.");
        }
    }

    @Override
    public void onServiceDisconnected(ComponentName componentName) {
        synchronized (ShizukuManager.class) {
            ShizukuManager.service = null;
            ShizukuManager.binding = false;
            AppLogger.debugTagged("SHIZUKU", "Service stopped.");
        }
    }

    @Override
    public void onBindingDied(ComponentName componentName) {
        synchronized (ShizukuManager.class) {
            ShizukuManager.service = null;
            ShizukuManager.binding = false;
            AppLogger.debugTagged("SHIZUKU", "Binding died.");
        }
    }
}
