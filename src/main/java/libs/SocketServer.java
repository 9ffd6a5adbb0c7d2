package libs;

import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The listening side of the SSH server (NetInfo kind 5): the listeners told of interface
 * changes, the accept handler of each bound address (by address text) and the bound targets.
 */
public final class SocketServer {
    public final List<InterfaceListener> listeners = new CopyOnWriteArrayList<>();
    public final Map acceptors = new ConcurrentHashMap();
    public final Set targets = ConcurrentHashMap.newKeySet();
}
