package libs;

import java.io.IOException;

/**
 * The server's "ssh-connection" service (RFC 4254) for an authenticated user. Global requests
 * that want a reply are refused; no channel type is offered, so channel opens are refused too.
 */
public final class SshConnection implements ErrorCodes.Service {
    public final ErrorCodes transport;
    public final java.lang.String username;
    public boolean started;

    public SshConnection(ErrorCodes transport, java.lang.String username) {
        this.transport = transport;
        this.username = username;
    }

    @Override
    public void start() {
        started = true;
        transport.connectionInfo.handler = this;
    }

    @Override
    public void stop() {
        started = false;
    }

    @Override
    public boolean processMessage(byte[] message) throws IOException {
        Config reader = new Config(message);
        reader.skip(1L);
        switch (message[0]) {
            case 80: {
                // SSH_MSG_GLOBAL_REQUEST
                java.lang.String request = reader.readString(Config.DEFAULT_CHARSET);
                if (reader.read() != 0) {
                    transport.send(new MessageEncoder(request, (byte) 1), true);
                }
                return true;
            }
            case 90: {
                // SSH_MSG_CHANNEL_OPEN: SSH_MSG_CHANNEL_OPEN_FAILURE, unknown channel type
                reader.readString(Config.DEFAULT_CHARSET);
                int sender = (int) reader.readUInt32();
                BufferWriter reply = new BufferWriter();
                reply.write(92);
                reply.writeInt(sender);
                reply.writeInt(3);
                reply.writeString("Unsupported channel type");
                reply.writeString("");
                transport.send(new MessageEncoder(reply.toByteArray(), (byte) 4), true);
                return true;
            }
            default:
                return false;
        }
    }
}
