package libs;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;

/**
 * The algorithm-specific fields of an OpenPGP public key packet (RFC 4880, section 5.5.2), read
 * as multiprecision integers: a two-byte bit count, high byte first, then the magnitude bytes.
 */
public abstract class KeyMaterial {
    /** Writes the fields back in packet form. */
    public abstract void encode(OutputStream out) throws IOException;

    /** The fields that follow the algorithm id; null for an algorithm with no key class. */
    public static KeyMaterial read(int algorithm, ObjectStream in) {
        switch (algorithm) {
            case 1:
            case 2:
            case 3:
                return new RsaKeyMaterial(in);
            case 17:
                return new DsaKeyMaterial(in);
            case 16:
            case 20:
                return new ElGamalKeyMaterial(in);
            case 18:
            case 19:
                return new EcKeyMaterial(in, algorithm == 18);
            default:
                return null;
        }
    }

    public static BigIntegerWrapper readMpi(InputStream in) {
        try {
            int bits = in.read() << 8 | in.read();
            byte[] data = new byte[(bits + 7) / 8];
            for (int off = 0; off < data.length; ) {
                int n = in.read(data, off, data.length - off);
                if (n < 0) {
                    throw new java.io.EOFException();
                }
                off += n;
            }
            return new BigIntegerWrapper(new BigInteger(1, data));
        } catch (IOException e) {
            throw new PgpException("can't read key value", e);
        }
    }

    public static void writeMpi(OutputStream out, BigIntegerWrapper mpi) throws IOException {
        BigInteger value = mpi.value;
        int bits = value.bitLength();
        out.write(bits >> 8);
        out.write(bits);
        byte[] bytes = value.toByteArray();
        // toByteArray adds a zero sign byte when the top bit is set; the packet keeps the magnitude.
        if (bytes[0] == 0 && bytes.length > 1) {
            out.write(bytes, 1, bytes.length - 1);
        } else if (bits > 0) {
            out.write(bytes, 0, bytes.length);
        }
    }
}
