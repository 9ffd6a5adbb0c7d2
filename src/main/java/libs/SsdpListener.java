/*
 * Joins the SSDP multicast group on the interface at the given address and, when run, receives
 * messages in a loop. Messages whose MAN header is ssdp:discover, quoted or not, go to the
 * attached UpnpDevice. device starts null and must be set before a discover message arrives. The
 * loop runs only while listenerThread is the running thread, and a receive IOException ends it.
 */
package libs;

import java.io.IOException;
import java.net.InetAddress;

public final class SsdpListener
        extends SsdpSocketMap
        implements Runnable {
    public Thread listenerThread;

    public SsdpListener(java.lang.String mfAddress) {
        super((byte) 0);
        this.listenerThread = null;

        try {
            // A failure to join is only logged, so construction still succeeds with a listener
            // that may never receive anything.
            joinMulticastGroup("239.255.255.250", InetAddress.getByName(mfAddress));
        } catch (Exception e) {
            WarningLogger.logException(e);
        }


        this.device = null;
    }

    @Override
    public final void run() {
        Thread thread = Thread.currentThread();

        // listenerThread starts null, so run returns at once unless it was first set to the thread
        // that runs it; changing the field stops the loop, checked only between receives.
        while (this.listenerThread == thread) {
            Thread.yield();

            SsdpMessage message;
            try {
                message = receive();
            } catch (IOException e) {
                return;
            }

            java.lang.String man = message.getHeader("MAN");
            // A missing MAN header counts as no match, so only discover requests reach the device.
            if ((man == null) ? false : (man.equals("ssdp:discover") ||
                    man.equals("\"ssdp:discover\""))) {
                this.device.handleSearch(message);
            }
        }
    }

    public UpnpDevice device;

    // The socket role only: this listener is never used as a map.
    @Override public void clear() { throw new UnsupportedOperationException("not a map"); }
    @Override public java.lang.Object get(int index, int column) { throw new UnsupportedOperationException("not a map"); }
    @Override public int size() { throw new UnsupportedOperationException("not a map"); }
    @Override public int indexOf(java.lang.Object key) { throw new UnsupportedOperationException("not a map"); }
    @Override public int indexOfKey(java.lang.Object value) { throw new UnsupportedOperationException("not a map"); }
    @Override public void put(java.lang.Object key, java.lang.Object value) { throw new UnsupportedOperationException("not a map"); }
    @Override public void removeAt(int index) { throw new UnsupportedOperationException("not a map"); }
}
