package libs;

import java.io.ByteArrayOutputStream;

/**
 * An OpenPGP symmetric-key encrypted session key packet (tag 3): version, cipher algorithm, the
 * string-to-key specifier that turns the passphrase into a key (type, hash algorithm, then an
 * 8-byte salt for types 1 and 3 and a coded iteration count for type 3), and the encrypted
 * session key, empty when the derived key itself is the session key.
 */
public final class SourceItem {
    public final int version;
    public final int algorithm;
    public final byte[] keySpec;
    public final byte[] sessionData;

    public SourceItem(ObjectStream body) {
        this.version = body.read();
        this.algorithm = body.read();
        int type = body.read();
        int length = type == 3 ? 11 : type == 1 ? 10 : 2;
        this.keySpec = new byte[length];
        this.keySpec[0] = (byte) type;
        body.readFully(this.keySpec, 1, length - 1);
        ByteArrayOutputStream rest = new ByteArrayOutputStream();
        int b;
        while ((b = body.read()) >= 0) {
            rest.write(b);
        }
        this.sessionData = rest.toByteArray();
    }
}
