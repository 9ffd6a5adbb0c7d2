package libs;

public final class PacketSender extends EventAdapter {
    @Override
    public final void onSecond(ChannelEvent wrappingEvent) {
        if (!wrappingEvent.isClosed()) {
            int encodeVersion = BufferWriter.DEFAULT_MODE;
            byte[] category = {0, 0, 0, 0};
            wrappingEvent.session.sender.enqueue(new ChannelMessage(wrappingEvent, category, (byte) 0));
            return;
        }
    }
}
