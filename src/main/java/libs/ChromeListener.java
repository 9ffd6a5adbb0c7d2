package libs;

/**
 * Receives the events that a cast channel reads from its device (ListenerRegistry hands each one
 * on to the listeners registered with it).
 */
public interface ChromeListener {
    void onEvent(EventPayload payload);
}
