package libs;

import android.app.Service;

/**
 * Hears of a server's state. The config screen keeps such listeners (ConfigServerWidget.listeners),
 * and a TcpServer reports to its service through one: running false from the server means it has
 * stopped (its port could not be opened or its listener failed), and the service then stops.
 */
public class ServerListener {
    public final Service service;

    public ServerListener(Service service) {
        this.service = service;
    }

    /**
     * type is the server type (4 TCP, 0 FTP, 1 HTTP), address the server's URL and path its
     * shared folder, either "" when not known.
     */
    public void onStateChanged(boolean running, int type, String address, String path) {
        if (!running && service != null) {
            service.stopSelf();
        }
    }
}
