/*
 * Each onSecond callback sends a ChannelMessage with four zero category bytes and a zero byte over
 * the session transport, unless the channel is closed.
 */
package libs;

public final class PacketSender extends EventAdapter {
    @Override
    public final void onSecond(ChannelState wrappingEvent) {
        if (!wrappingEvent.isClosed()) {
            int encodeVersion = BufferWriter.DEFAULT_MODE;
            byte[] category = {0, 0, 0, 0};
            wrappingEvent.session.transport.send(new ChannelMessage(wrappingEvent, category, (byte) 0), true);
            return;
        }
    }
}
