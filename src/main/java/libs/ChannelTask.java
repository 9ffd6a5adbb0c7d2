package libs;

/**
 * Refreshes the selector interest of a channel after its output changed (run on the channel's
 * executor): READ always, WRITE while output is waiting. DispatchRunnable kind 19 does the work.
 */
public final class ChannelTask implements Runnable {
    public final Object channel;
    public final Object key;
    public final byte kind;

    public ChannelTask(ChannelWrapper channel, byte kind) {
        this.channel = channel;
        this.key = channel.key;
        this.kind = kind;
    }

    @Override
    public void run() {
        new DispatchRunnable(this, (byte) 19).run();
    }
}
