package libs;

import java.math.BigInteger;
import java.security.MessageDigest;

/**
 * Exposes CRC64State through the MessageDigest API under the name CRC-64.
 */
public class Crc64Digest extends MessageDigest {
    public final CRC64State crc;

    public Crc64Digest() {
        super("CRC-64");
        this.crc = new CRC64State();
        engineReset();
    }

    @Override // java.security.MessageDigest
    public final byte[] engineDigest() {
        // toByteArray gives the minimal two's-complement form, so the result is between 1 and 8
        // bytes long.
        BigInteger big = BigInteger.valueOf(this.crc.getValue());
        engineReset();
        return big.toByteArray();
    }

    @Override // java.security.MessageDigest
    public final int engineGetDigestLength() {
        return 8;
    }

    @Override // java.security.MessageDigest
    public final void engineReset() {
        // Every computation starts from a register of all ones.
        this.crc.value = -1L;
    }

    @Override // java.security.MessageDigest
    public final void engineUpdate(byte n) {
        this.crc.update(n);
    }

    @Override // java.security.MessageDigest
    public final void engineUpdate(byte[] b, int off, int len) {
        this.crc.update(b, off, len);
    }
}
