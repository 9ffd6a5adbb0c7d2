package libs;

/**
 * Cast connection message sent as CONNECT; origin describes the sender (serialized as an ORIGIN
 * object).
 */
public class ConnectMessage extends ConnectionMessage {
    public final Object origin;

    public ConnectMessage(Object origin) {
        this.origin = origin;
    }
}
