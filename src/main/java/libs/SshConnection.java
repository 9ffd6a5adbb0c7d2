package libs;

import java.io.IOException;
import java.util.HashMap;

/**
 * The server's "ssh-connection" service (RFC 4254) for an authenticated user: "session" channels
 * whose subsystems (Init.createSubsystem) are "sftp" (SftpSubsystem over the user's account
 * folder) and "publickey". Global requests that want a reply, other channel types, shells and
 * commands are refused.
 */
public final class SshConnection implements ErrorCodes.Service {
    public final ErrorCodes transport;
    public final java.lang.String username;
    public final HashMap<Integer, ChannelState> channels = new HashMap<>();
    public int nextChannel;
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
        for (ChannelState channel : channels.values()) {
            channel.closed = true;
            if (channel.subsystem != null) {
                channel.subsystem.close();
            }
        }
        channels.clear();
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
                // SSH_MSG_CHANNEL_OPEN
                java.lang.String type = reader.readString(Config.DEFAULT_CHARSET);
                int sender = (int) reader.readUInt32();
                long window = reader.readUInt32();
                int maxPacket = (int) reader.readUInt32();
                BufferWriter reply = new BufferWriter();
                if (!type.equals("session")) {
                    reply.write(92);
                    reply.writeInt(sender);
                    reply.writeInt(3);
                    reply.writeString("Unsupported channel type");
                    reply.writeString("");
                } else {
                    ChannelState channel = new ChannelState(this, nextChannel++, sender, window, maxPacket);
                    channels.put(channel.localId, channel);
                    reply.write(91);
                    reply.writeInt(sender);
                    reply.writeInt(channel.localId);
                    reply.writeInt(channel.vector.getSize());
                    reply.writeInt(channel.vector.maxPacketSize);
                }
                transport.send(new MessageEncoder(reply.toByteArray(), (byte) 4), true);
                return true;
            }
            case 93: {
                // SSH_MSG_CHANNEL_WINDOW_ADJUST
                ChannelState channel = channels.get((int) reader.readUInt32());
                if (channel != null) {
                    channel.remoteWindow.add(reader.readUInt32());
                }
                return true;
            }
            case 94: {
                // SSH_MSG_CHANNEL_DATA
                ChannelState channel = channels.get((int) reader.readUInt32());
                if (channel != null) {
                    channel.onData(reader.readBytes());
                }
                return true;
            }
            case 95:
                // extended data needs no answer
                return true;
            case 96: {
                // SSH_MSG_CHANNEL_EOF: the client has ended its subsystem. After the requests queued
                // before it are answered, the server sends exit status 0 and closes the channel.
                ChannelState channel = channels.get((int) reader.readUInt32());
                if (channel != null) {
                    transport.submit(TaskPriority.DEFAULT, () -> {
                        new PacketSender().onSecond(channel);
                        channel.close();
                    });
                }
                return true;
            }
            case 97: {
                // SSH_MSG_CHANNEL_CLOSE
                ChannelState channel = channels.remove((int) reader.readUInt32());
                if (channel != null) {
                    channel.close();
                }
                return true;
            }
            case 98: {
                // SSH_MSG_CHANNEL_REQUEST
                ChannelState channel = channels.get((int) reader.readUInt32());
                java.lang.String request = reader.readString(Config.DEFAULT_CHARSET);
                boolean wantReply = reader.read() != 0;
                boolean accepted = false;
                if (channel != null && request.equals("subsystem") && channel.subsystem == null) {
                    try {
                        Init.createSubsystem(reader.readString(Config.DEFAULT_CHARSET), channel);
                        accepted = true;
                    } catch (ShellException e) {
                        channel.trace(e.getMessage());
                    }
                }
                if (wantReply && channel != null) {
                    BufferWriter reply = new BufferWriter();
                    reply.write(accepted ? 99 : 100);
                    reply.writeInt(channel.remoteId);
                    transport.send(new MessageEncoder(reply.toByteArray(), (byte) 4), true);
                }
                return true;
            }
            default:
                return false;
        }
    }
}
