/*
 * Immutable record of a selectable channel, its interest-operation bits and an attachment object,
 * all fixed when it is constructed.
 */
package libs;

import java.nio.channels.SelectableChannel;

public final class ChannelRegistration {
    public final SelectableChannel channel;
    public final Object attachment;
    public final int interestOps;

    public ChannelRegistration(SelectableChannel channel, int interestOps, Object attachment) {
        this.channel = channel;
        this.interestOps = interestOps;
        this.attachment = attachment;
    }
}
