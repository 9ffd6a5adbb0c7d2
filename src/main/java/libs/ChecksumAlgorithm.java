package libs;

/**
 * A running checksum over bytes, whose value can be read and set.
 */
public interface ChecksumAlgorithm {
    void setValue(long value);

    long getValue();

    void reset();

    void update(byte[] data, int offset, int length);
}
