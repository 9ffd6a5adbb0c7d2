package libs;

/**
 * Adds nothing to DigestBase2; it only passes the reader up.
 */
public final class DigestWrapper extends DigestBase2 {
    public DigestWrapper(ByteReader3 reader) {
        super(reader);
    }
}
