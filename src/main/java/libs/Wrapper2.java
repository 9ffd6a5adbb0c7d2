package libs;

/**
 * The name some callers give TaggedWrapper: each constructor builds the TaggedWrapper of the
 * same arguments, so kind 0 is the DES engine, kind 15 with a name a digest, a long the
 * connection pool, a random tag the random generator, and every member of TaggedWrapper is
 * reached through this name too.
 */
public class Wrapper2 extends TaggedWrapper {
    public Wrapper2(byte kind) {
        super(kind);
    }

    public Wrapper2(Object target, byte kind) {
        super(target, kind);
    }

    public Wrapper2(byte kind, String path) {
        super(kind, path);
    }

    public Wrapper2(long limit) {
        super(limit);
    }

    public Wrapper2(SecureRandomTag tag) {
        super(tag);
    }
}
