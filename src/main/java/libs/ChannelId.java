package libs;

/** The channel part of a "btgoep://address:channel" URL; toString gives the number as written. */
public final class ChannelId {
    public final int channel;

    public ChannelId(int channel) {
        this.channel = channel;
    }

    @Override
    public String toString() {
        return String.valueOf(channel);
    }
}
