/*
 * A Binder that refers to its ManagedService only weakly, so the binder does not keep the service
 * reachable. getOwner returns null before setOwner is called or once the service is collected.
 */
package libs;

import android.os.Binder;

import java.lang.ref.WeakReference;

public final class WeakOwnerBinder extends Binder {
    public WeakReference<ManagedService> ownerRef;

    public final ManagedService getOwner() {
        WeakReference<ManagedService> weakReference = this.ownerRef;
        if (weakReference == null) {
            return null;
        }
        return weakReference.get();
    }

    public final void setOwner(ManagedService service) {
        this.ownerRef = new WeakReference<>(service);
    }
}
