package libs;

import java.security.SecureRandom;

/**
 * A block cipher padding scheme: fills the last block from startPos on and, after decryption,
 * tells how many bytes of the last block are padding.
 */
public interface PaddingMode {
    void init(SecureRandom random);

    /** Pads block from startPos to its end; returns the number of bytes added. */
    int addPadding(int startPos, byte[] block);

    /** The number of pad bytes at the end of block; throws when the padding is corrupt. */
    int padCount(byte[] block) throws WrappedIoException2;
}
