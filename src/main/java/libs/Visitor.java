package libs;

/**
 * Callback handed one Event per call; its single method makes it lambda-friendly.
 */
public interface Visitor {
    void onEvent(Event event);
}
