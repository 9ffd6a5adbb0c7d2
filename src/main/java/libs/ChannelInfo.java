package libs;

/** An accepted connection handed to the session host: its transport and the server's engine. */
public final class ChannelInfo {
    public ErrorCodes connector;
    public NetInfo info;
}
