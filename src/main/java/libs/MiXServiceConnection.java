/*
 * Tracks the bound service and tells a listener about changes. On connect with a WeakOwnerBinder,
 * it stores the binder's owner and calls release(). On disconnect, it clears the service and calls
 * prepare(). isConnected is true exactly when a service is stored.
 */
package libs;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

public class MiXServiceConnection implements ServiceConnection {

    public ControlCallback listener;
    public ManagedService service;

    public final boolean isConnected() {
        return this.service != null;
    }

    public final void setListener(final ControlCallback listener) {
        this.listener = listener;
    }

    @Override
    public final void onServiceConnected(final ComponentName componentName, final IBinder binder) {
        // A binder of any other type is ignored, leaving the service and listener untouched.
        if (binder instanceof WeakOwnerBinder) {
            final WeakOwnerBinder weakOwnerBinder2 = (WeakOwnerBinder) binder;
            this.service = weakOwnerBinder2.getOwner();
            AppLogger.debugFormat("MiXService", "CONNECTED", "Service registered: " + this.isConnected());
            // The owner may be null. In that case it is logged, but release() is still called.
            if (!this.isConnected()) {
                AppLogger.debugTagged("MiXService", "Service Not Registered!!!");
            }
            if (this.listener != null) {
                this.listener.release();
            }
        }
    }

    @Override
    public void onServiceDisconnected(final ComponentName componentName) {
        // Cleared before notifying, so the listener sees isConnected() as false.
        this.service = null;

        AppLogger.debugTagged("MiXService", "Service Disconnected");

        if (this.listener != null) {
            this.listener.prepare();
        }
    }
}
