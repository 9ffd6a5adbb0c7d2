package libs;

/**
 * A message digest fed byte by byte or in ranges; doFinal writes the hash at an offset and
 * starts over. getByteLength is the size of the internal block in bytes.
 */
public interface ByteDigest {
    String getAlgorithmName();

    int getDigestSize();

    void update(byte in);

    void update(byte[] in, int inOff, int len);

    int doFinal(int outOff, byte[] out);

    void reset();

    int getByteLength();
}
