package libs;

/**
 * What closing a request body gives back: owner releases the session of target once the body
 * stream is closed.
 */
public final class CloseHandle {
    public final HttpRequest owner;
    public final HttpRequest target;

    public CloseHandle(HttpRequest owner, HttpRequest target) {
        this.owner = owner;
        this.target = target;
    }
}
