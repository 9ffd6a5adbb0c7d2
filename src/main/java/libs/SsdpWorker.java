package libs;

import java.net.InetAddress;
import java.net.MulticastSocket;
import java.net.SocketTimeoutException;
import java.util.Vector;

/**
 * Listens on the SSDP multicast group for the DLNA server: each M-SEARCH is queued in
 * pendingMessages and answered by the server's device. The thread ends when interrupted.
 */
public final class SsdpWorker implements Runnable {
    public final DlnaServer server;
    public final Vector pendingMessages = new Vector();
    public Thread thread;

    public SsdpWorker(DlnaServer server) {
        this.server = server;
    }

    public final void start() {
        thread = new InterruptibleThread(this, "SSDP");
        thread.setDaemon(true);
        thread.start();
    }

    @Override
    public final void run() {
        MulticastSocket socket = null;
        Thread current = Thread.currentThread();
        try {
            socket = new MulticastSocket(UpnpDevice.SSDP_PORT);
            socket.joinGroup(InetAddress.getByName(UpnpDevice.SSDP_ADDRESS));
            // Wakes once a second so an interrupt ends the loop.
            socket.setSoTimeout(1000);
            while (!current.isInterrupted()) {
                SsdpMessage message = new SsdpMessage(new byte[2048]);
                try {
                    socket.receive(message.getPacket());
                } catch (SocketTimeoutException e) {
                    continue;
                }
                if (message.getData().startsWith("M-SEARCH")) {
                    pendingMessages.add(message);
                }
                while (!pendingMessages.isEmpty()) {
                    SsdpMessage search = (SsdpMessage) pendingMessages.remove(0);
                    UpnpDevice device = server.device;
                    if (device != null) {
                        device.handleSearch(search);
                    }
                }
            }
        } catch (Throwable t) {
            if (!current.isInterrupted()) {
                AppLogger.errorTagged("DLNAServer", "SSDP " + StringUtils2.stackTraceOf(t));
            }
        } finally {
            if (socket != null) {
                socket.close();
            }
        }
    }
}
