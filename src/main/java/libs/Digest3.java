/*
 * Contract for a byte digest: data goes in through write and update, doFinal writes the result
 * into output at offset, and reset starts over.
 */
package libs;

public interface Digest3 {
    void write(byte value);

    int doFinal(int offset, byte[] output);

    void update(byte[] input, int offset, int length);

    String getAlgorithm();

    int getDigestLength();

    void reset();
}
