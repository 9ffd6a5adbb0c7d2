package libs;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

/**
 * An OpenPGP public key packet (tag 6, RFC 4880 section 5.5.2): version, creation time, for
 * version 2 and 3 keys the days of validity, the algorithm id and the key fields.
 */
public class PubKeyPacket {
    public final int version;
    public final long time;
    public final int validDays;
    public final int algorithm;
    public final KeyMaterial key;

    public PubKeyPacket(ObjectStream in) {
        this.version = in.read();
        this.time = ((long) in.read() << 24) | (in.read() << 16) | (in.read() << 8) | in.read();
        this.validDays = version <= 3 ? (in.read() << 8) | in.read() : 0;
        this.algorithm = in.read();
        this.key = KeyMaterial.read(algorithm, in);
        if (key == null) {
            throw new PgpException("unknown PGP public key algorithm encountered: " + algorithm, null);
        }
    }

    /** The packet body in the form it was read, as the key fingerprint hashes it. */
    public byte[] getEncodedBody() throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(version);
        out.write((int) (time >> 24));
        out.write((int) (time >> 16));
        out.write((int) (time >> 8));
        out.write((int) time);
        if (version <= 3) {
            out.write(validDays >> 8);
            out.write(validDays);
        }
        out.write(algorithm);
        key.encode(out);
        return out.toByteArray();
    }
}
