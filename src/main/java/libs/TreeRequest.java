package libs;

/**
 * The document tree the app last asked the user to grant: the storage path it is for (its
 * absolute hash is the request code), and whether a grant has come back.
 */
public final class TreeRequest {
    public static volatile String pendingPath;
    public static volatile boolean granted;

    private TreeRequest() {
    }
}
