package libs;

import java.io.IOException;
import java.nio.channels.SelectionKey;
import java.nio.channels.Selector;
import java.nio.channels.ServerSocketChannel;
import java.nio.channels.SocketChannel;
import java.util.Iterator;

/**
 * The SSH server's accept thread: one selector over the listening channels, each key attached
 * to its KeyHandler (SshAcceptHandler). registerChannel hands an accepted connection to its
 * transport.
 */
public final class SessionHost extends Thread {
    public final NetInfo netInfo;
    public final Selector selector;
    public volatile boolean running = true;
    public final java.util.Set<ErrorCodes> connections = java.util.concurrent.ConcurrentHashMap.newKeySet();

    public SessionHost(NetInfo netInfo) throws IOException {
        super("SSH-Acceptor");
        this.netInfo = netInfo;
        this.selector = Selector.open();
    }

    public void listen(ServerSocketChannel channel, KeyHandler handler) throws IOException {
        channel.configureBlocking(false);
        selector.wakeup();
        channel.register(selector, SelectionKey.OP_ACCEPT, handler);
    }

    public void registerChannel(ChannelInfo info, SocketChannel channel) throws IOException {
        connections.removeIf(connection -> connection.closed);
        connections.add(info.connector);
        info.connector.start(channel);
    }

    @Override
    public void run() {
        while (running) {
            try {
                selector.select(1000L);
                Iterator<SelectionKey> keys = selector.selectedKeys().iterator();
                while (keys.hasNext()) {
                    SelectionKey key = keys.next();
                    keys.remove();
                    KeyHandler handler = (KeyHandler) key.attachment();
                    if (key.isValid() && handler.handleKey(key, handler.target)) {
                        key.cancel();
                    }
                }
            } catch (Throwable e) {
                if (!running) {
                    break;
                }
                LimbOps.log(3, "SSH acceptor failed", e);
            }
        }
        try {
            selector.close();
        } catch (IOException ignored) {
        }
    }

    /** Stops accepting and closes the connections still open. */
    public void shutdown() {
        running = false;
        selector.wakeup();
        for (ErrorCodes connection : connections) {
            connection.close();
        }
        connections.clear();
    }
}
