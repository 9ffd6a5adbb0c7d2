package libs;

/**
 * One direction's flow control of an SSH channel (RFC 4254 5.2): the bytes the other side may
 * still send or receive, and the largest data packet.
 */
public final class ChannelWindow {
    public long size;
    public final int maxPacketSize;

    public ChannelWindow(long size, int maxPacketSize) {
        this.size = size;
        this.maxPacketSize = maxPacketSize;
    }

    public synchronized int getSize() {
        return (int) Math.min(size, Integer.MAX_VALUE);
    }

    public synchronized void add(long bytes) {
        size += bytes;
        notifyAll();
    }

    /** Takes up to wanted bytes of the window, waiting while it is empty; 0 once the channel is closed. */
    public synchronized int take(int wanted, ChannelState channel) throws InterruptedException {
        while (size <= 0 && !channel.closed) {
            wait(1000L);
        }
        if (channel.closed) {
            return 0;
        }
        int taken = (int) Math.min(Math.min(wanted, size), maxPacketSize);
        size -= taken;
        return taken;
    }
}
