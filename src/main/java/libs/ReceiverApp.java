package libs;

import java.util.List;

/**
 * An application running on a cast receiver, from the "applications" of its status: the session
 * and transport ids are what media requests are addressed to.
 */
public final class ReceiverApp {
    public final String appId;
    public final String appType;
    public final String displayName;
    public final String sessionId;
    public final String statusText;
    public final boolean senderConnected;
    public final boolean isIdleScreen;
    public final boolean launchedFromCloud;
    public final String transportId;
    /** The message namespaces the application listens on. */
    public final List<SshKeyParser> namespaces;

    public ReceiverApp(String appId, String appType, String displayName, String sessionId, String statusText,
            boolean senderConnected, boolean isIdleScreen, boolean launchedFromCloud, String transportId,
            List<SshKeyParser> namespaces) {
        this.appId = appId;
        this.appType = appType;
        this.displayName = displayName;
        this.sessionId = sessionId;
        this.statusText = statusText;
        this.senderConnected = senderConnected;
        this.isIdleScreen = isIdleScreen;
        this.launchedFromCloud = launchedFromCloud;
        this.transportId = transportId;
        this.namespaces = namespaces;
    }
}
