package libs;

/** The listener an HTTP/2 connection gets when none is set: Listener's own behaviour, unchanged. */
public final class DefaultListener extends Listener {
}
