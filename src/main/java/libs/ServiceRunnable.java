package libs;

import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiManager;

/**
 * Starts the DLNA server for DLNAServerService off the main thread: the shared folder is the DLNA
 * account's working dir (or the start intent's path), hidden files follow its show-hidden flag.
 * A failure is logged and stops the service.
 */
public final class ServiceRunnable implements Runnable {
    public final Intent intent;
    public final ManagedService service;
    public final ServiceInit control;

    public ServiceRunnable(Intent intent, ManagedService service, ServiceInit control) {
        this.intent = intent;
        this.service = service;
        this.control = control;
    }

    @Override
    public final void run() {
        ServerManager state = ServerWidgetHelper.dlnaState;
        try {
            state.preparePrivilegedPort(intent, ServerWidgetHelper.dlnaName, state.allowedIps);
            FileEntry3 account = (FileEntry3) state.allowedIps.get(0);
            DlnaServer server = new DlnaServer(state.ip, state.port, account.displayName, account.readOnly);
            ServerWidgetHelper.dlnaServer = server;
            WifiManager wifi = (WifiManager) AppUtils4.appContext.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            if (wifi != null) {
                server.multicastLock = wifi.createMulticastLock("DLNAServer");
                server.multicastLock.acquire();
            }
            server.startDevice(control, state.timeout * 1000);
        } catch (Throwable e) {
            AppLogger.errorWithTrace("DLNAServer", "Failed to start DLNA server", StringUtils2.stackTrace(e));
            service.stopSelfSafely();
        }
    }
}
