/*
 * Adapts a CRC64State to the standard MessageDigest API under the algorithm name CRC-64. Every
 * update call forwards its bytes to the crc object. digest returns the eight-byte checksum and
 * then resets the register, so one instance can checksum successive inputs.
 */
package libs;

import java.nio.ByteBuffer;
import java.security.MessageDigest;

public class Crc64Digest extends MessageDigest {
    public final CRC64State crc;

    public Crc64Digest() {
        super("CRC-64");
        this.crc = new CRC64State();
        // The reset has to run after crc is assigned, because engineReset writes into it.
        engineReset();
    }

    @Override // java.security.MessageDigest
    public final byte[] engineDigest() {
        // The eight bytes of the CRC, high byte first, leading zero bytes included.
        byte[] bytes = ByteBuffer.allocate(8).putLong(this.crc.getValue()).array();
        // Resetting after reading means the next digest starts from the initial value instead of
        // continuing the previous stream.
        engineReset();
        return bytes;
    }

    @Override // java.security.MessageDigest
    public final int engineGetDigestLength() {
        return 8;
    }

    @Override // java.security.MessageDigest
    public final void engineReset() {
        // -1L sets every bit of the register, which is the starting value for each new checksum.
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
