package libs;

/**
 * Cast heartbeat message sent as PONG, the answer to a PING.
 */
public class PongMessage extends ConnectionMessage {
}
