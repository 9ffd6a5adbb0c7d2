package libs;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.channels.ServerSocketChannel;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The SFTP server's engine: its interfaces (NetInfo kind 5 over a SocketServer), the accept
 * thread, and the owner whose clean-up tasks (stopping the connections' executor) run when it
 * shuts down.
 */
public final class ServerCore {
    public final SocketServer sockets = new SocketServer();
    public final NetInfo netInfo = new NetInfo(sockets);
    public final ShutdownRegistry owner = new ShutdownRegistry();
    public SessionHost host;

    /** Listens on address:port ("0.0.0.0" or empty for every interface) for the server. */
    public synchronized void addInterface(SmbSession server, java.lang.String address, int port) throws IOException {
        if (host == null) {
            host = new SessionHost(netInfo);
            host.start();
        }
        InetSocketAddress socketAddress = StringUtils2.isEmpty(address)
                ? new InetSocketAddress(port) : new InetSocketAddress(InetAddress.getByName(address), port);
        ServerSocketChannel channel = ServerSocketChannel.open();
        try {
            channel.socket().setReuseAddress(true);
            channel.socket().bind(socketAddress, 50);
        } catch (IOException e) {
            channel.close();
            throw e;
        }
        SocketTarget target = new SocketTarget(socketAddress, server);
        SshAcceptHandler acceptor = new SshAcceptHandler(host, target, channel);
        ((ConcurrentHashMap) netInfo.other).put(socketAddress.toString(), target);
        sockets.acceptors.put(socketAddress.toString(), acceptor);
        sockets.targets.add(target);
        host.listen(channel, acceptor);
    }

    /** Closes every listening channel, stops the accept thread and runs the clean-up tasks. */
    public synchronized void shutdown() {
        for (java.lang.Object acceptor : sockets.acceptors.values()) {
            try {
                ((SshAcceptHandler) acceptor).serverChannel.close();
            } catch (IOException ignored) {
            }
        }
        sockets.acceptors.clear();
        sockets.targets.clear();
        ((ConcurrentHashMap) netInfo.other).clear();
        if (host != null) {
            host.shutdown();
            host = null;
        }
        owner.shutdown();
        // The executor the clean-up task stopped is not handed to a later start.
        TransportLayer.executor = null;
    }
}
