package libs;

import java.util.UUID;

/**
 * What one connection of the SMB server knows about itself: the server's GUID, the client's
 * address and port, and the server's configuration.
 */
public class BaseSession {
    public final UUID serverGuid;
    public final String serverName;
    public final int serverPort;
    public final ServerConfig config;

    public BaseSession(UUID serverGuid, String serverName, int serverPort, ServerConfig config) {
        this.serverGuid = serverGuid;
        this.serverName = serverName;
        this.serverPort = serverPort;
        this.config = config;
    }
}
