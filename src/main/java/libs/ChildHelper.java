package libs;

import java.math.BigInteger;

/**
 * An OpenPGP multiprecision integer (RFC 4880 section 3.2): a two-byte bit count, high byte
 * first, then the magnitude bytes.
 */
public final class ChildHelper {
    public final BigInteger value;

    public ChildHelper(ObjectStream in) {
        int length = ((in.read() << 8 | in.read()) + 7) / 8;
        byte[] data = new byte[length];
        in.readFully(data, 0, length);
        this.value = new BigInteger(1, data);
    }

    public void process(DelegatingOutputStream out) {
        int bitLength = value.bitLength();
        out.write(bitLength >> 8);
        out.write(bitLength);
        byte[] bytes = value.toByteArray();
        // toByteArray adds a zero sign byte when the top bit is set; only the magnitude is written.
        if (bytes[0] == 0) {
            out.write(bytes, 1, bytes.length - 1);
        } else {
            out.write(bytes, 0, bytes.length);
        }
    }
}
