package libs;

/** An SSH packet waiting to be sent on the transport of a channel's output stream (Init.run). */
public final class PendingPacket {
    public final ChannelOutputStream owner;
    public final SshPacket payload;

    public PendingPacket(ChannelOutputStream owner, SshPacket payload) {
        this.owner = owner;
        this.payload = payload;
    }
}
