package libs;

/**
 * A keyed message authentication code: init with the raw key, feed the message, doFinal gives
 * the tag and makes the MAC ready for the next message under the same key.
 */
public interface MacAlgorithm {
    void init(byte[] key);

    void update(byte[] data, int offset, int length);

    void update(byte[] data);

    byte[] doFinal();

    void reset();
}
