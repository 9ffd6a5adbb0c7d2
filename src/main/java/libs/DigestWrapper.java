package libs;

/**
 * Adds nothing to ContextWrapper2 (a packet that holds its body stream); it only passes the reader up.
 */
public final class DigestWrapper extends ContextWrapper2 {
    public DigestWrapper(ObjectStream reader) {
        super(reader);
    }
}
