package libs;

import java.io.IOException;

/**
 * A subsystem of an SSH session channel (RFC 4254 6.5), made by Init.createSubsystem: init binds
 * it to its channel, which then hands it the client's data and closes it with the channel.
 */
public interface SshSubsystem {
    void init(ChannelState channel, ConnectionContext context) throws IOException;

    void onData(byte[] data) throws IOException;

    void close();
}
