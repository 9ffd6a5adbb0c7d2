package libs;

/**
 * The SFTP server the service runs: its engine and the connection settings its clients share,
 * with an RSA host key made when the server starts.
 */
public final class SmbSession {
    public final ServerCore server = new ServerCore();
    public ConnectionContext context;

    /** The settings for connections accepted through the engine's interfaces. */
    public synchronized ConnectionContext getContext(NetInfo netInfo) {
        if (context == null) {
            context = new ConnectionContext(server.owner, RsaKeyFactory.getInstance());
            context.addHostKey("ssh-rsa", RsaKeyFactory.getInstance().generateKeyPair(2048));
        }
        return context;
    }

    public void start(java.lang.String address, int port) throws java.io.IOException {
        getContext(server.netInfo);
        server.addInterface(this, address, port);
    }
}
