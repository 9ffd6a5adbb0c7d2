package libs;

/**
 * SHA3-224: fixed size of 224 passed to BufferBase.
 */
public class Sha3224Digest extends BufferBase {
    public Sha3224Digest() {
        super(224);
    }
}
