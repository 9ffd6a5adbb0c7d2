package libs;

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
    public final Marker11 key;

    public PubKeyPacket(ObjectStream in) {
        this.version = in.read();
        this.time = ((long) in.read() << 24) | (in.read() << 16) | (in.read() << 8) | in.read();
        this.validDays = version <= 3 ? (in.read() << 8) | in.read() : 0;
        this.algorithm = in.read();
        this.key = readKey(algorithm, in);
        if (key == null) {
            throw new PgpException("unknown PGP public key algorithm encountered: " + algorithm, null);
        }
    }

    /** The fields that follow the algorithm id; null for an algorithm with no key class. */
    private static Marker11 readKey(int algorithm, ObjectStream in) {
        switch (algorithm) {
            case 1:
            case 2:
            case 3:
                return new RsaKeyMaterial(in);
            case 17:
                return new FourSlotHolder(in);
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

    /** The packet body in the form it was read, as the key fingerprint hashes it. */
    public byte[] getEncodedBody() throws IOException {
        GrowableByteStream buffer = new GrowableByteStream();
        DelegatingOutputStream out = new DelegatingOutputStream(buffer, (byte) 0);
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
        out.close();
        return buffer.toByteArray();
    }
}
