/*
 * Writes one outgoing SSH channel message into a buffer and logs it once sent, chosen by kind: 0
 * builds an exit-status channel request and any other value a channel open confirmation. The
 * channel supplies the ids and, for the confirmation, the window size and maximum packet size, and
 * payload is appended after the fixed fields.
 */
package libs;

import java.io.UnsupportedEncodingException;
import java.nio.ByteBuffer;

public final class ChannelMessage implements BufferSink {
    public final byte kind;
    public final ChannelState channel;
    public final byte[] payload;

    public ChannelMessage(ChannelState channel, byte[] message, byte kind) {
        this.kind = kind;
        this.channel = channel;
        this.payload = message;
    }

    @Override // BufferSink
    public final void onValue(Long sequence) {
        switch (this.kind) {
            case 0:
                if (LimbOps.isLoggable(5)) {
                    this.channel.trace("SSH_MSG_CHANNEL_REQUEST request=exit-status wantReply=" + String.valueOf(false));
                    return;
                }
                return;
            default:
                if (LimbOps.isLoggable(5)) {
                    LimbOps.i("Sent SSH_MSG_CHANNEL_OPEN_CONFIRMATION channel=" + this.channel.localId + " remote=" + this.channel.remoteId);
                    return;
                }
                return;
        }
    }

    @Override // BufferSink
    public final void onBuffer(ByteBuffer buffer) {
        // The buffer needs room for every field, or ByteBuffer throws BufferOverflowException
        // partway through.
        switch (this.kind) {
            case 0:
                try {
                    // Message number 98, then the recipient channel, the request name as a
                    // length-prefixed string (all ASCII, so length equals byte count), want-reply
                    // false and the payload.
                    buffer.put((byte) 98);
                    buffer.putInt(this.channel.remoteId);
                    buffer.putInt("exit-status".length());
                    buffer.put("exit-status".getBytes("UTF-8"));
                    buffer.put((byte) 0);
                    buffer.put(this.payload);
                    return;
                } catch (UnsupportedEncodingException e) {
                    LimbOps.log(2, "Could not encode string using UTF-8 charset");
                    return;
                }
            default:
                // Message number 91, then the remote id as recipient, the local id as sender,
                // window size and maximum packet size; a null payload adds nothing.
                buffer.put((byte) 91);
                buffer.putInt(this.channel.remoteId);
                buffer.putInt(this.channel.localId);
                ChannelWindow window = this.channel.vector;
                buffer.putInt(window.getSize());
                buffer.putInt(window.maxPacketSize);
                if (this.payload != null) {
                    buffer.put(this.payload);
                    return;
                }
                return;
        }
    }
}
