package libs;

import android.os.IBinder;
import android.os.RemoteException;

import java.util.ArrayList;

/**
 * The app's link to the Shizuku server: the binder Shizuku hands over, and the listeners told
 * when it arrives. Until then requireService throws.
 */
public final class ShizukuClient {
    public static final String PERMISSION = "moe.shizuku.manager.permission.API_V23";
    public static final Object lock = new Object();
    /** Guarded by lock. */
    public static final ArrayList<ServiceListener> listeners = new ArrayList<>();
    public static volatile IBinder binder;
    public static volatile IShizukuService service;
    public static volatile boolean permissionGranted;

    private ShizukuClient() {
    }

    public static IShizukuService requireService() {
        IShizukuService current = service;
        if (current == null) {
            throw new IllegalStateException("binder haven't been received");
        }
        return current;
    }

    /**
     * Takes the server's binder and tells the listeners. A new server asks for permission anew.
     * When that server dies, BinderDeathListener drops the binder again.
     */
    public static void onBinderReceived(IBinder iBinder) {
        if (iBinder != null) {
            try {
                iBinder.linkToDeath(new BinderDeathListener(), 0);
            } catch (RemoteException ignored) {
                iBinder = null;
            }
        }
        binder = iBinder;
        service = iBinder == null ? null : new ShizukuServiceProxy(iBinder);
        permissionGranted = false;
        ArrayList<ServiceListener> copy;
        synchronized (lock) {
            copy = new ArrayList<>(listeners);
        }
        for (ServiceListener listener : copy) {
            listener.onBinderReceived();
        }
    }
}
