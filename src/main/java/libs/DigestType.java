/*
 * Lists the supported digest kinds, each with a numeric id, its digest length in bytes and a
 * standard algorithm name; the two SHA-256 chunked kinds and plain SHA-256 share both length and
 * algorithm.
 */
package libs;

public enum DigestType {
    CHUNKED_SHA256(
            1 /* id */, 32 /* digestSize */, "SHA-256" /* algorithm */),
    CHUNKED_SHA512(
            2 /* id */, 64 /* digestSize */, "SHA-512" /* algorithm */),
    VERITY_CHUNKED_SHA256(
            3 /* id */, 32 /* digestSize */, "SHA-256" /* algorithm */),
    SHA256(
            4 /* id */, 32 /* digestSize */, "SHA-256" /* algorithm */);

    public final int id;
    public final int digestSize;
    public final java.lang.String algorithm;

    DigestType(int id, int digestSize, java.lang.String algorithm) {
        this.id = id;
        this.algorithm = algorithm;
        this.digestSize = digestSize;
    }
}
