package libs;

/**
 * Implementation of a message digest algorithm.
 */
public interface Digest4 { 

    /**
     * Initialize the algorithm's parameters.
     */
    void init(Marker3 paramset);

    /**
     * Returns the algorithm's name.
     */
    String getAlgorithmName();

    /**
     * Adds {@code length} bytes of {@code data}, starting at {@code offset}.
     */
    void update(byte[] data, int offset, int length);

    /**
     * Completes the computation into {@code out}.
     */
    int doFinal(byte[] out);

    /**
     * Length in bytes of the digest that doFinal writes.
     */
    int getDigestSize();

    void reset();

    /**
     * Adds a single byte, like update with a length of 1.
     */
    void updateByte(byte input);
}
