/*
 * Immutable holder of a host, port and name, set once in the constructor.
 */
package libs;

public final class ServerEntry {
    public final java.lang.String host;
    public final int port;
    public final java.lang.String name;

    
    public ServerEntry(java.lang.String host, int port, java.lang.String name) {
        this.host = host;
        this.port = port;
        this.name = name;
    }
}
