package libs;

/**
 * A public-key check run on the connection's queue: the handler looks the key up in the
 * connection's cache and the authorized-key providers, and the auth service gets the answer.
 * kind 0: the handler was made for password requests (service in extra), kind 1 for keys (service
 * in state).
 */
public final class AuthTask implements Runnable {
    public final DocumentHandler handler;
    public final Predicate3 connection;
    public final java.lang.String algorithm;
    public final byte[] key;
    public final byte kind;

    public AuthTask(DocumentHandler handler, Predicate3 connection, java.lang.String algorithm, byte[] key, byte kind) {
        this.handler = handler;
        this.connection = connection;
        this.algorithm = algorithm;
        this.key = key;
        this.kind = kind;
    }

    @Override
    public void run() {
        boolean authorized = handler.lookupAuthorizedKey(algorithm, key, connection) != null;
        AuthenticationProtocol auth = (AuthenticationProtocol) (kind == 0 ? handler.extra : handler.state);
        auth.onKeyChecked(authorized);
    }
}
