/*
 * Runs file and process operations through a privileged user service bound via Shizuku. The static
 * service field holds the bound proxy, binding marks a bind in progress, and lastFailureTime
 * throttles reconnects. Each operation first calls ensureConnected, which drops a dead proxy,
 * waits 10 seconds after a failed attempt, checks the Shizuku binder and permission, starts a bind
 * and polls for the connection to set service. Operations copy service into a local, call it, and
 * on a RemoteException, direct or as cause, clear service so the next call reconnects; records
 * from the service become FileEntry7 objects through toRemoteProcess.
 */
package libs;

import android.content.ComponentName;
import android.os.Bundle;
import android.os.Environment;
import android.os.IBinder;
import android.os.IInterface;
import android.os.ParcelFileDescriptor;
import android.os.RemoteException;

import com.fenbemex.AppImpl;
import com.fenbemex.activities.BaseActivity;

import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

public abstract class ShizukuManager {
    /**
     * Volatile because ensureConnected sleeps until another thread stores the connected proxy
     * here.
     */
    public static volatile IUserService service;
    public static final int openMode = OpenModes.write;
    public static final ConnectionInfo serviceArgs;
    /**
     * Set when a bind starts and cleared when it fails or on unbind; while it is set,
     * ensureConnected skips its 10-second retry pause.
     */
    public static volatile boolean binding;
    public static boolean started;
    public static final ShizukuServiceConnection connection;
    /**
     * Time of the last failed connection attempt in milliseconds; reset to 0 after a successful
     * one.
     */
    public static long lastFailureTime;

    static {
        // The service component is the UserServiceStub class in the app's own package, with a
        // fixed name and code.
        ConnectionInfo connectionInfo = new ConnectionInfo(new ComponentName(
                "com.fenbemex.beta", UserServiceStub.class.getName()));
        connectionInfo.name = "user_service";
        connectionInfo.code = 26090410;
        serviceArgs = connectionInfo;
        binding = false;
        started = false;
        ServiceListener listener = new ServiceListener((byte) 3);
        // The listener list is shared inside ShizukuClient, so it is changed only under its lock.
        synchronized (ShizukuClient.lock) {
            ShizukuClient.listeners.add(listener);
        }
        connection = new ShizukuServiceConnection();
        lastFailureTime = 0L;
    }


    /**
     * True only in Shizuku storage mode and when the Shizuku binder answers a ping.
     */
    public static boolean isBinderAlive() {
        if (AppImpl.storage.isShizuku()) {
            IBinder binder = ShizukuClient.binder;
            if (binder != null && binder.pingBinder()) {
                return true;
            }
        }
        return false;
    }

    /**
     * A granted permission is cached in ShizukuClient.permissionGranted, so the remote check
     * repeats only until it succeeds; a RemoteException goes to ErrorThrower.throwRuntime.
     */
    public static boolean isServiceReady() {
        if (!ShizukuClient.permissionGranted) {
            boolean granted;
            try {
                granted = ShizukuClient.permissionGranted = ShizukuClient.requireService().checkSelfPermission();
            } catch (RemoteException e) {
                ErrorThrower.throwRuntime(e);
                return false;
            }
            if (!granted) {
                return false;
            }
        }
        return true;
    }


    /**
     * Registers a FileFilterStub that carries the calling thread and an AtomicReference; the
     * result is whatever the stub stored there by the time registerCallback returns, or null if
     * nothing was stored.
     */
    public static FileEntry7 execBlocking(String command, TypeProbe cmd, CallerInfo token) {
        Thread thread = Thread.currentThread();
        if (!ensureConnected()) {
            AppLogger.debugTagged("SHIZUKU", "No Shizuku service!");
            return null;
        }
        // The local copy keeps the call on one proxy even if another thread clears the field
        // meanwhile.
        IUserService userService = service;
        if (userService != null) {
            ParcelState listenerBinder = new ParcelState();
            try {
                AtomicReference atomicReference = new AtomicReference();
                userService.registerCallback(command, new FileFilterStub(thread, command, cmd, token, atomicReference),
                        listenerBinder, false);
                // The ParcelState is filled by the remote call; a false flag with non-empty text
                // is logged as an error.
                if (!listenerBinder.flag && !StringUtils2.isEmpty(listenerBinder.text)) {
                    AppLogger.errorTagged("SHIZUKU", listenerBinder.text);
                }
                return (FileEntry7) atomicReference.get();
            } catch (Throwable th) {
                AppLogger.debugTagged("SHIZUKU", StringUtils.getStackTrace(th));
                // Only remote failures drop the proxy; other exceptions leave it bound.
                if ((th instanceof RemoteException) || (th.getCause() instanceof RemoteException)) {
                    service = null;
                }
            }
        }
        return null;
    }



    public static ParcelFileOutputStream openFile(String fullPath, boolean append) {
        if (ensureConnected()) {
            IUserService userService = service;
            if (userService != null) {
                try {
                    // The file is opened with OpenModes.write, and the stream keeps the
                    // ParcelFileDescriptor along with its descriptor.
                    ParcelFileDescriptor pfd = userService.openFile(fullPath, openMode, append);
                    if (pfd != null) {
                        return new ParcelFileOutputStream(pfd.getFileDescriptor(), pfd);
                    }
                } catch (Throwable e) {
                    if ((e instanceof RemoteException) || (e.getCause() instanceof RemoteException)) {
                        service = null;
                    }
                }
            }
        }
        return null;
    }

    /**
     * Asks the service for a descriptor by address and id and wraps it as an input stream; null
     * when not connected, when the service returns none, or on failure.
     */
    public static ParcelFileInputStream openFileDescriptor(long address, String id) {
        if (ensureConnected()) {
            IUserService userService = service;
            if (userService != null) {
                try {
                    ParcelFileDescriptor fileDescriptor = userService.openFd(address, id);
                    if (fileDescriptor != null) {
                        return new ParcelFileInputStream(fileDescriptor.getFileDescriptor(), fileDescriptor);
                    }
                } catch (Throwable th) {
                    AppLogger.debugTagged("SHIZUKU", StringUtils.getStackTrace(th));
                    if ((th instanceof RemoteException) || (th.getCause() instanceof RemoteException)) {
                        service = null;
                    }
                }
            }
        }
        return null;
    }



    /**
     * The returned entry's path is built from StringUtils2.getParentPath(arguments) and the name in
     * the record.
     */
    public static FileEntry7 newProcessWithCallback(
            String command, String arguments, ProgressCallback2 progress) {
        if (ensureConnected()) {
            IUserService userService = service;
            if (userService != null) {
                ParcelState listenerBinder = new ParcelState();
                try {
                    ParcelableRecord k = userService.createSession(command, arguments, false,
                            new ProgressListenerStub(progress), listenerBinder);
                    if (k != null) {
                        // The entry path joins the parent of arguments with the title the service
                        // returned.
                        return toRemoteProcess(k, StringUtils2.joinPath(
                                StringUtils.getParent(arguments), k.title));
                    }
                } catch (Throwable th) {
                    AppLogger.debugTagged("SHIZUKU", StringUtils.getStackTrace(th));
                    if ((th instanceof RemoteException) || (th.getCause() instanceof RemoteException)) {
                        service = null;
                    }
                }
            }
        }
        return null;
    }



    public static FileEntry7 execWithArgs(String command, String arguments) {
        if (ensureConnected()) {
            IUserService userService = service;
            if (userService != null) {
                ParcelState listenerBinder = new ParcelState();
                try {
                    // Same flow as newProcessWithCallback but without a progress listener.
                    ParcelableRecord k = userService.startProcess(command, arguments, listenerBinder);
                    if (k != null) {
                        return toRemoteProcess(k, StringUtils2.joinPath(
                                StringUtils.getParent(arguments), k.title));
                    }
                } catch (Throwable th) {
                    AppLogger.debugTagged("SHIZUKU", StringUtils.getStackTrace(th));
                    if ((th instanceof RemoteException) || (th.getCause() instanceof RemoteException)) {
                        service = null;
                    }
                }
            }
        }
        return null;
    }


    /**
     * Copies size, modified time, permissions and access flags into an entry rooted at
     * EncryptionChecker.localRoot.
     */
    public static FileEntry7 toRemoteProcess(
            ParcelableRecord record, String str) {
        // Builds an entry under EncryptionChecker.localRoot and copies the record's size and
        // timestamp into it.
        FileEntry7 entry = FileEntry7.create(
                str, "", EncryptionChecker.localRoot, record.visible);
        entry.setSize(record.size);
        entry.modified = record.timestamp;
        boolean readable = record.hidden;
        boolean writable = record.readOnly;
        entry.readable = readable;
        entry.writable = writable;
        return entry;
    }

    /**
     * Returns the remote exists result for the given string; false when not connected or on any
     * failure.
     */
    public static boolean isPermissionGranted(String permission) {
        try {
            return ensureConnected() && service != null && service.exists(permission);
        } catch (Throwable th) {
            if ((th instanceof RemoteException) || (th.getCause() instanceof RemoteException)) {
                service = null;
            }
            return false;
        }
    }


    /**
     * Returns the result of the remote removeFile call; false when not connected or on any
     * failure.
     */
    public static boolean hasPermission(String permission) {
        try {
            return ensureConnected() && service != null && service.removeFile(permission);
        } catch (Throwable th) {
            if ((th instanceof RemoteException) || (th.getCause() instanceof RemoteException)) {
                service = null;
            }
            return false;
        }
    }


    public static FileEntry7 execCommand(String command) {
        if (ensureConnected()) {
            IUserService userService = service;
            if (userService != null) {
                ParcelState listenerBinder = new ParcelState();
                try {
                    ParcelableRecord k = userService.executeCurrent(command, listenerBinder);
                    if (k != null) {
                        // Here the parent path is taken from the command itself.
                        return toRemoteProcess(k, StringUtils2.joinPath(
                                StringUtils.getParent(command), k.title));
                    }
                } catch (Throwable th) {
                    AppLogger.debugTagged("SHIZUKU", StringUtils.getStackTrace(th));
                    if ((th instanceof RemoteException) || (th.getCause() instanceof RemoteException)) {
                        service = null;
                    }
                }
            }
        }
        return null;
    }


    /**
     * Same flow as execCommand but opens a session with separate parameters; failures are not
     * logged.
     */
    public static FileEntry7 execSimple(String cmd, String params) {
        if (ensureConnected()) {
            IUserService userService = service;
            if (userService != null) {
                ParcelState listenerBinder = new ParcelState();
                try {
                    ParcelableRecord k = userService.openSession(cmd, params, listenerBinder);
                    if (k != null) {
                        return toRemoteProcess(k, StringUtils2.joinPath(
                                StringUtils.getParent(cmd), k.title));
                    }
                } catch (Throwable th) {
                    if ((th instanceof RemoteException) || (th.getCause() instanceof RemoteException)) {
                        service = null;
                    }
                }
            }
        }
        return null;
    }

    /**
     * Synchronized so only one bind starts at a time; a bound proxy or a bind in progress makes
     * this return at once.
     */
    public static synchronized void bindUserService() {
        if (service != null || binding) {
            return;
        }
        binding = true;
        try {
            ConnectionInfo connection2 = serviceArgs;
            ShizukuServiceConnection callback = connection;

            String str = ((ComponentName) connection2.target).getClassName();
            Map<String, ShizukuApplication> map = SessionRegistry.registry;
            // One ShizukuApplication record per component class name is kept in SessionRegistry
            // and reused by later binds.
            ShizukuApplication serviceRecord = map.get(str);
            if (serviceRecord == null) {
                serviceRecord = new ShizukuApplication(connection2);
                map.put(str, serviceRecord);
            }

            if (callback != null) {
                serviceRecord.connections.add(callback);
            }

            try {
                ShizukuClient.requireService().attachUserService(serviceRecord, connection2.toBundle());
            } catch (RemoteException e) {
                throw new RuntimeException(e);
            }
        } catch (Throwable th) {
            // Resetting the flag on any failure lets a later ensureConnected try again.
            binding = false;
            AppLogger.errorFormat("SHIZUKU", "bindService", StringUtils.getStackTrace(th));
        }
    }

    /**
     * Asks Shizuku to remove the user service by sending its component with the remove flag;
     * errors are ignored and local state is reset either way.
     */
    public static synchronized void unbindUserService() {
        if (service == null) {
            return;
        }
        try {
            ConnectionInfo connectionInfo = serviceArgs;

            try {
                IShizukuService shizukuService = ShizukuClient.requireService();
                Bundle bundle = new Bundle();
                bundle.putParcelable("shizuku:user-service-arg-component", (ComponentName) connectionInfo.target);
                bundle.putBoolean("shizuku:user-service-remove", true);
                shizukuService.attachUserService(null, bundle);
            } catch (RemoteException e) {
                throw new RuntimeException(e);
            }
        } catch (Throwable th) {
        }
        service = null;
        binding = false;
    }


    /**
     * Returns true only for a live proxy; a dead one is cleared first so a new bind can start.
     */
    public static boolean ensureConnected() {
        IInterface current = service;
        if (current != null && !current.asBinder().isBinderAlive()) {
            service = null;
        }
        if (service != null) {
            return true;
        }
        // after a failed attempt, retry only after 10 seconds unless a bind is in progress
        if (System.currentTimeMillis() - lastFailureTime < 10000 && !binding) {
            return false;
        }
        if ((!isBinderAlive() || !isServiceReady())) {
            return false;
        }
        bindUserService();
        Thread thread = Thread.currentThread();
        // wait for the connection callback in steps of 200 ms
        for (int i = 1; service == null && i < 40 && !ThreadUtils.isCancelled(thread); i++) {
            try {
                Thread.sleep(200);
            } catch (Throwable th) {
            }
        }
        IUserService userService = service;
        if (userService == null) {
            lastFailureTime = System.currentTimeMillis();
            AppLogger.debugTagged("SHIZUKU", "Couldn't connect to the service!");
        } else {
            lastFailureTime = 0;
        }
        return userService != null && userService.asBinder().isBinderAlive();
    }


    /**
     * Runs only in Shizuku storage mode, and on devices with a storage manager only once all-files
     * access is granted; the check itself runs on a new InterruptibleThread.
     */
    public static void startStorageCheck() {
        if (!AppImpl.storage.isShizuku()) {
            return;
        }
        if (DeviceInfo.hasStorageManager()) {
            boolean externalStorageManager;
            try {
                if (DeviceInfo.hasStorageManager()) {
                    externalStorageManager = Environment.isExternalStorageManager();
                } else {
                    externalStorageManager = false;
                }
            } catch (Throwable e) {
                externalStorageManager = false;
            }
            if (!externalStorageManager) {
                return;
            }
        }
        new InterruptibleThread(new Codec((byte) 11)).start();
    }

}
