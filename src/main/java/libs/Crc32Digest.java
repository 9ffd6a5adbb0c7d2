package libs;

import java.security.MessageDigest;
import java.util.zip.CRC32;

/**
 * CRC-32 through the MessageDigest API; the digest is the four bytes of the checksum, high byte
 * first.
 */
public final class Crc32Digest extends MessageDigest {
    public final CRC32 crc = new CRC32();

    public Crc32Digest() {
        super("CRC-32");
    }

    @Override
    protected void engineUpdate(byte input) {
        this.crc.update(input);
    }

    @Override
    protected void engineUpdate(byte[] input, int offset, int len) {
        this.crc.update(input, offset, len);
    }

    @Override
    protected int engineGetDigestLength() {
        return 4;
    }

    @Override
    protected byte[] engineDigest() {
        long value = this.crc.getValue();
        this.crc.reset();
        return new byte[]{(byte) (value >>> 24), (byte) (value >>> 16), (byte) (value >>> 8), (byte) value};
    }

    @Override
    protected void engineReset() {
        this.crc.reset();
    }
}
