/*
 * Wraps a MulticastSocket that sends SSDP requests as UDP datagrams and receives replies on a
 * background thread. create binds to the device's host address when one is known and then selects
 * that address's network interface. Otherwise it binds to any address on a system-chosen port.
 * startThread runs run, which receives messages until a receive fails, the thread field stops
 * naming the running thread, or the listener accepts a message. close releases the socket.
 */
package libs;

import java.net.BindException;
import java.net.DatagramPacket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.MulticastSocket;
import java.net.NetworkInterface;

public final class SsdpSocket implements Runnable {
    public ConditionalFilter listener;
    /**
     * Stays empty unless the socket was bound to a given address; run then uses the socket's own
     * local address for each message.
     */
    public String bindAddress = "";
    public MulticastSocket socket = null;
    public Thread thread;

    public SsdpSocket(String str) throws BindException {
        close();
        try {
            // Port 0 lets the system pick a free port on the given address.
            this.socket = new MulticastSocket(new InetSocketAddress(InetAddress.getByName(str), 0));
            this.thread = null;
            this.listener = null;
            this.bindAddress = str;
        } catch (BindException e) {
            WarningLogger.logException(e);
            throw e;
        } catch (Exception e2) {
            WarningLogger.logException(e2);
            this.thread = null;
            this.listener = null;
        }
    }

    public static SsdpSocket create() throws BindException {
        String address = AppUtils3.getHostAddress();
        if (StringUtils2.isEmpty(address)) {
            // The no-argument constructor already opens a socket. It is closed and replaced by an
            // unbound one, so reuse-address can be set before binding to any local address.
            SsdpSocket ssdpSocket = new SsdpSocket();
            ssdpSocket.close();
            try {
                ssdpSocket.socket = new MulticastSocket(null);
                ssdpSocket.socket.setReuseAddress(true);
                ssdpSocket.socket.bind(new InetSocketAddress(0));
                return ssdpSocket;
            } catch (Exception unused) {
                // If the unbound socket cannot be set up, the error is reported through
                // throwIoMessage with "Not opened".
                ErrorThrower.throwIoMessage("Not opened");
                return null;
            }
        }
        SsdpSocket ssdpSocket = new SsdpSocket(address);
        try {
            NetworkInterface byInetAddress = NetworkInterface.getByInetAddress(InetAddress.getByName(address));
            // Choosing the outgoing multicast interface is best effort: any failure here is logged
            // and the object is returned anyway.
            ssdpSocket.socket.setNetworkInterface(byInetAddress);
        } catch (Exception e) {
            WarningLogger.logException(e);
        }
        return ssdpSocket;
    }

    public final void close() {
        if (this.socket != null) {
            try {
                this.socket.close();
                // The field is cleared only when close succeeds.
                this.socket = null;
            } catch (Exception e) {
                WarningLogger.logException(e);
            }
        }
    }

    /**
     * Sends the whole request, start line and headers, as the datagram body.
     */
    public final void sendTo(String str, int i, SsdpSearchRequest request) {
        sendPacket(str, i, request.toString());
    }

    public final boolean sendPacket(String str, int i, String str2) {
        try {
            InetAddress byName = InetAddress.getByName(str);
            // getBytes uses the platform default charset.
            byte[] bytes = str2.getBytes();
            DatagramPacket datagramPacket = new DatagramPacket(bytes, bytes.length, byName, i);
            this.socket.send(datagramPacket);
            return true;
        } catch (Exception e) {
            WarningLogger.logException(e);
            // On failure, the local host and port are logged when a socket exists. The false
            // return tells the caller that nothing was sent.
            if (this.socket != null) {
                WarningLogger.warn("addr = " + this.socket.getLocalAddress().getHostName());
                WarningLogger.warn("port = " + this.socket.getLocalPort());
            }
            return false;
        }
    }

    public final void startThread() {
        // The thread name includes the local address and port when the socket reports an address.
        StringBuilder stringBuilder = new StringBuilder("Cyber.SSDPSearchResponseSocket/");
        MulticastSocket multicastSocket = this.socket;
        if (multicastSocket.getLocalAddress() != null) {
            stringBuilder.append(multicastSocket.getLocalAddress());
            stringBuilder.append(':');
            stringBuilder.append(multicastSocket.getLocalPort());
        }
        this.thread = new Thread(this, stringBuilder.toString());
        this.thread.start();
    }

    @Override
    public final void run() {
        Thread currentThread = Thread.currentThread();
        // The listener is read once when the thread starts, so a listener set later is not seen by
        // this loop.
        ConditionalFilter conditionalFilter = this.listener;
        // Setting thread to any other value, such as null, ends the loop after the current receive
        // returns.
        while (this.thread == currentThread) {
            Thread.yield();
            byte[] bArr = new byte[1024];
            // A new buffer and message are made for every receive, so each one starts empty.
            SsdpMessage message = new SsdpMessage(bArr);
            // The local address is set before receive, so the listener can tell which address the
            // message arrived on.
            message.setLocalAddress(this.bindAddress.length() > 0 ? this.bindAddress : this.socket.getLocalAddress().getHostAddress());
            try {
                this.socket.receive(message.getPacket());
                System.currentTimeMillis();
            } catch (Exception unused) {
                message = null;
            }
            // Stop on a receive error or when the listener asks to stop
            if (message == null || conditionalFilter != null && conditionalFilter.test(message)) {
                break;
            }
        }
    }

    /**
     * Opens a multicast socket on any local address and a system-chosen port. A failure is only
     * logged and leaves socket null.
     */
    public SsdpSocket() {
        close();
        try {
            this.socket = new MulticastSocket();
        } catch (Exception e) {
            WarningLogger.logException(e);
        }
        this.thread = null;
        this.listener = null;
    }
}
