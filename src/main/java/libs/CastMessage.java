package libs;

/**
 * Cast heartbeat message sent as PING.
 */
public class CastMessage extends ConnectionMessage {
}
