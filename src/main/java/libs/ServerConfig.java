package libs;

import java.util.UUID;

/**
 * Settings of the SMB2 server: its GUID, the largest transact, read and write it announces in
 * the negotiate response, and the idle timeout of a client's socket.
 */
public final class ServerConfig {
    /** The server's identity, sent in every negotiate response; new for each configuration. */
    public UUID serverGuid = UUID.randomUUID();
    public int maxTransactSize = 1048576;
    public int maxReadSize = 1048576;
    public int maxWriteSize = 1048576;
    /** Milliseconds a client's socket may stay silent; 0 waits forever. */
    public int socketTimeout = 300000;
}
