/*
 * An OutputStream that writes nothing anywhere and instead feeds every byte written to it into the
 * wrapped MessageDigest. Any code that writes to a stream can use it to hash data without
 * buffering it, and the hash is read from the digest afterwards.
 */
package libs;

import java.io.OutputStream;
import java.security.MessageDigest;

public final class DigestOutputStream2 extends OutputStream {

    public final byte mode;

    public final MessageDigest digest;

    public DigestOutputStream2(MessageDigest digest, byte mode) {
        super();
        this.mode = mode;
        this.digest = digest;
    }

    @Override
    public final void write(int integer) {
        switch (mode) {
            case 0:
                digest.update((byte) integer);
                break;
            default:
                digest.update((byte) integer);
                break;
        }
    }

    @Override
    public final void write(byte[] buffer) {
        switch (mode) {
            case 0:
                digest.update(buffer);
                break;
            default:
                digest.update(buffer);
                break;
        }
    }

    @Override
    public final void write(byte[] buffer, int offset, int length) {
        switch (mode) {
            case 0:
                digest.update(buffer, offset, length);
                break;
            default:
                digest.update(buffer, offset, length);
                break;
        }
    }
}
