/*
 * Declares a keyed block cipher: set a typed key, encrypt or decrypt blocks of a given length,
 * decrypt into a spec, and reset.
 */
package libs;

public interface KeyedCipher {

    void setKey(final int type, final byte[] key);

    byte[] encryptBlock(final int len, final byte[] block);

    byte[] decryptBlock(final int len, final byte[] block) throws ImportException;

    void decryptInto(final int len, final byte[] block, final ByteArraySpec spec) throws ImportException;

    void reset();
}
