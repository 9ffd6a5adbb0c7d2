package libs;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

/**
 * The "publickey" subsystem (RFC 4819) of the SFTP server. The server keeps no public keys (its
 * logins are password or keyboard-interactive), so a list is empty, a removal finds no key and an
 * addition is refused.
 */
public final class PublicKeySubsystem implements SshSubsystem {
    public ChannelState channel;
    public final ByteArrayOutputStream pending = new ByteArrayOutputStream();

    @Override
    public void init(ChannelState channel, ConnectionContext context) {
        this.channel = channel;
        channel.subsystem = this;
    }

    /** Channel data: every whole request in it is answered. */
    @Override
    public void onData(byte[] data) throws IOException {
        pending.write(data, 0, data.length);
        byte[] buffer = pending.toByteArray();
        int offset = 0;
        while (buffer.length - offset >= 4) {
            int length = (buffer[offset] & 0xff) << 24 | (buffer[offset + 1] & 0xff) << 16 | (buffer[offset + 2] & 0xff) << 8 | buffer[offset + 3] & 0xff;
            if (length < 1 || length > 256 * 1024) {
                channel.close();
                return;
            }
            if (buffer.length - offset - 4 < length) {
                break;
            }
            handle(new Config(offset + 4, length, buffer));
            offset += 4 + length;
        }
        pending.reset();
        pending.write(buffer, offset, buffer.length - offset);
    }

    private void handle(Config request) throws IOException {
        java.lang.String name = request.readString(Config.DEFAULT_CHARSET);
        BufferWriter answer = new BufferWriter();
        if (name.equals("version")) {
            answer.writeString("version");
            answer.writeInt(2);
        } else if (name.equals("list") || name.equals("listattributes")) {
            status(answer, 0, "");
        } else if (name.equals("remove")) {
            status(answer, 4, "No such key");
        } else if (name.equals("add")) {
            status(answer, 1, "This server keeps no public keys");
        } else {
            status(answer, 8, "Request not supported");
        }
        byte[] body = answer.toByteArray();
        BufferWriter framed = new BufferWriter();
        framed.writeInt(body.length);
        framed.write(body, 0, body.length);
        channel.write(framed.toByteArray());
    }

    private static void status(BufferWriter answer, int code, java.lang.String message) {
        answer.writeString("status");
        answer.writeInt(code);
        answer.writeString(message);
        answer.writeString("en");
    }

    @Override
    public void close() {
        pending.reset();
    }
}
