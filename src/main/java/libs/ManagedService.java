/*
 * Serves as a base for the app's Android services and holds static helpers that start, bind and
 * stop them through the application context. startAndBind starts a service, in the foreground when
 * the device check calls for it, then binds it. If starting or binding fails, it logs the error
 * and may post a tap-to-start notification built from restartIntent. Each instance hands out one
 * binder, whose owner is set in onCreate, and leaves foreground state in onDestroy and on the
 * timeout callbacks.
 */
package libs;

import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;

import com.fenbemex.beta.R;
import com.fenbemex.services.DLNAServerService;
import com.fenbemex.services.DuplicatesService;
import com.fenbemex.services.FTPServerService;
import com.fenbemex.services.HTTPServerService;
import com.fenbemex.services.InstallerService;
import com.fenbemex.services.LocalServerService;
import com.fenbemex.services.OperationService;
import com.fenbemex.services.PlayerService;
import com.fenbemex.services.SFTPServerService;
import com.fenbemex.services.SMBServerService;
import com.fenbemex.services.TaggerService;
import com.fenbemex.services.TermuxService;

public abstract class ManagedService extends Service {
    /**
     * Intent shown by the tap-to-start notification; it must be set before startAndBind runs,
     * because startAndBind always clears it at the end.
     */
    public static Intent restartIntent;
    public final WeakOwnerBinder binder = new WeakOwnerBinder();

    public static void startAndBind(final Class cls, Intent intent, final ServiceConnection serviceConnection) {
        ComponentName startForegroundService;
        try {
            // A start failure is logged and leaves the component null, so the step below also
            // skips binding, logs a BIND error and tries the notification again.
            if (DeviceInfo.isForegroundStart()) {
                startForegroundService = AppUtils4.appContext.startForegroundService(intent);
            } else {
                startForegroundService = AppUtils4.appContext.startService(intent);
            }
        } catch (Throwable th) {
            AppLogger.warnFormat("MiXService", "ENQUEUE", StringUtils2.stackTraceString(th));
            showStartNotification(cls);
            startForegroundService = null;
        }
        try {
            if (startForegroundService == null) {
                throw new Exception("ComponentName NULL!");
            } else if (serviceConnection != null) {
                // Binds with flag 1, Context.BIND_AUTO_CREATE, and only when a connection was
                // supplied.
                AppUtils4.appContext.bindService(intent, serviceConnection, 1);
            }
        } catch (Throwable th2) {
            AppLogger.errorFormat("MiXService", "BIND", StringUtils2.stackTraceString(th2));
            showStartNotification(cls);
        }
        // Cleared on every path, so the notification can appear only for the call that followed
        // setting restartIntent.
        restartIntent = null;
    }

    public static void startWithExtras(Class cls, Bundle bundle, MiXServiceConnection serviceConnection) {
        Intent intent = new Intent(AppUtils4.appContext, cls);
        // Limiting the intent to this app's package keeps it from resolving to another app's
        // component.
        intent.setPackage(AppUtils4.packageName());
        if (bundle != null) {
            intent.putExtras(bundle);
        }
        startAndBind(cls, intent, serviceConnection);
    }

    /**
     * Returns 0 for null or for any class not listed, such as TermuxService. Callers use 0 to mean
     * "no display name".
     */
    public static int getServiceNameRes(Class cls) {
        if (cls == null) {
            return 0;
        }
        if (cls == DLNAServerService.class) {
            return R.string.dlna_server;
        }
        if (cls == FTPServerService.class) {
            return R.string.ftp_server;
        }
        if (cls == HTTPServerService.class) {
            return R.string.http_server;
        }
        if (cls == SFTPServerService.class) {
            return R.string.sftp_server;
        }
        if (cls == SMBServerService.class) {
            return R.string.smb_server;
        }
        if (cls == OperationService.class) {
            return R.string.file_operation;
        }
        if (cls == PlayerService.class) {
            return R.string.media_player;
        }
        if (cls == DuplicatesService.class) {
            return R.string.duplicates;
        }
        return cls == TaggerService.class ? R.string.auto_tag : 0;
    }

    public static void showStartNotification(Class cls) {
        if (restartIntent != null) {
            // No notification is posted for the six classes listed here, or when restartIntent is
            // null.
            if (!(cls == PlayerService.class || cls == LocalServerService.class || cls == DuplicatesService.class || cls == TermuxService.class || cls == TaggerService.class || cls == InstallerService.class)) {
                Context context = AppUtils4.appContext;
                Intent intent = restartIntent;
                int serviceNameRes = getServiceNameRes(cls);
                String str = "Unknown";
                // Title is the localized service name, else the class's simple name, else
                // "Unknown" for a null class.
                String simpleName = cls != null ? serviceNameRes != 0 ? LocaleHelper.getString(getServiceNameRes(cls)) : cls.getSimpleName() : str;
                str = LocaleHelper.getString(R.string.tap_to_start);
                int notificationIcon = IconRes.notification_mix;
                int serviceNameRes2 = getServiceNameRes(cls);
                // The notification id is the name resource when there is one, otherwise a fixed
                // fallback id.
                NotificationHelper.showNotification(context, intent, simpleName, str, true, false, notificationIcon, serviceNameRes2 != 0 ? serviceNameRes2 : 10903, true);
            }
        }
    }

    public static void stopService(Class cls, PlayerService ps) {
        // Each step has its own try, so a failed foreground stop or stopSelf still lets the
        // context-level stopService run.
        if (ps != null) {
            try {
                if (DeviceInfo.isModernStopApi()) {
                    AndroidCompat.stopServiceForeground(ps);
                } else {
                    ps.stopForeground(true);
                }
            } catch (Throwable th) {
            }
            try {
                ps.stopSelf();
            } catch (Throwable th2) {
                AppLogger.errorFormat("MiXService", "STOP_SELF", StringUtils2.stackTraceString(th2));
            }
        }
        try {
            Context context = AppUtils4.appContext;
            context.stopService(new Intent(context, cls));
        } catch (Throwable th3) {
            AppLogger.errorFormat("MiXService", "STOP", StringUtils2.stackTraceString(th3));
        }
    }

    public static void unbindAndStop(Class cls, MiXServiceConnection serviceConnection) {
        Context c = AppUtils4.appContext;
        // Unbinding a connection that is not registered throws IllegalArgumentException, so it is
        // attempted only when connected.
        if (serviceConnection.isConnected()) {
            AppLogger.debugTagged("MiXService", new StringBuilder().append("Service registered: ").append(serviceConnection.isConnected()).toString());
            try {
                c.unbindService(serviceConnection);
            } catch (Throwable th) {
                AppLogger.errorFormat("MiXService", "UNBIND", StringUtils2.stackTraceString(th));
            }
        }
        try {
            c.stopService(new Intent(c, cls));
        } catch (Throwable th2) {
            AppLogger.errorFormat("MiXService", "STOP", StringUtils2.stackTraceString(th2));
        }
        // Also drops foreground state and stops the bound instance directly, then clears the
        // reference so the connection no longer points at a stopped service.
        if (serviceConnection.isConnected()) {
            try {
                if (DeviceInfo.isModernStopApi()) {
                    AndroidCompat.stopForegroundService(serviceConnection.service);
                } else {
                    serviceConnection.service.stopForeground(true);
                }
            } catch (Throwable th3) {
            }
            try {
                serviceConnection.service.stopSelf();
            } catch (Throwable th4) {
            }
            serviceConnection.service = null;
        }
    }

    public int getStartMode(Intent intent) {
        // Default mode; subclasses may override it and return -1, which onStartCommand turns into
        // START_NOT_STICKY.
        return Service.START_STICKY;
    }

    public void stopSelfSafely() {
        try {
            if (DeviceInfo.isModernStopApi()) {
                AndroidCompat.stopForegroundService(this);
            } else {
                stopForeground(true);
            }
        } catch (Throwable th) {
        }
        stopSelf();
    }

    @Override
    public final IBinder onBind(Intent intent) {
        return this.binder;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Each instance has one binder whose owner is set here, and onBind returns that same
        // binder to every client.
        this.binder.setOwner(this);
    }

    @Override
    public void onDestroy() {
        // Foreground state is dropped before super.onDestroy so the service's notification does
        // not outlive it; errors are ignored.
        try {
            if (DeviceInfo.isModernStopApi()) {
                AndroidCompat.stopForegroundService(this);
            } else {
                stopForeground(true);
            }
        } catch (Throwable th) {
        }
        super.onDestroy();
    }

    @Override
    public final int onStartCommand(Intent intent, int flags, int startId) {
        // A null intent is what the system passes when it restarts a sticky service, and it keeps
        // START_STICKY regardless of getStartMode.
        if (intent != null) {
            int sm = getStartMode(intent);
            if (sm != -1) {
                return sm;
            }
            return Service.START_NOT_STICKY;
        }
        return Service.START_STICKY;
    }

    @Override
    public final void onTimeout(int i) {
        // Called by the system when a foreground service runs past its allowed time; stopping
        // first leaves foreground and stops the service before super handles the timeout.
        stopSelfSafely();
        super.onTimeout(i);
    }

    @Override
    public final void onTimeout(int i, int i2) {
        // Same handling for the variant that also passes the foreground service type.
        stopSelfSafely();
        super.onTimeout(i, i2);
    }
}
