package libs;

/**
 * Told of the SSH server's bound interfaces (SocketServer.listeners); the first commit calls no
 * member on it yet.
 */
public interface InterfaceListener {
}
