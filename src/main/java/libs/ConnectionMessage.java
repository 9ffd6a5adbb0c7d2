package libs;

/**
 * Base of the Cast connection and heartbeat messages (PING, PONG, CONNECT).
 */
public class ConnectionMessage {
}
