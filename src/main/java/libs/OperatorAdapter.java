package libs;

import java.security.GeneralSecurityException;
import java.security.MessageDigest;

/**
 * Kind 23: the OpenPGP digests by algorithm number, made through the builder's helper.
 */
public final class OperatorAdapter {
    public final OperatorBuilder builder;
    public final byte kind;

    public OperatorAdapter(OperatorBuilder builder, byte kind) {
        this.builder = builder;
        this.kind = kind;
    }

    /** RFC 4880 9.4: 1 MD5, 2 SHA-1, 3 RIPEMD-160, 8 SHA-256, 9 SHA-384, 10 SHA-512, 11 SHA-224. */
    public MessageDigest get(int algorithm) throws GeneralSecurityException {
        String name;
        switch (algorithm) {
            case 1: name = "MD5"; break;
            case 2: name = "SHA-1"; break;
            case 3: name = "RIPEMD160"; break;
            case 8: name = "SHA-256"; break;
            case 9: name = "SHA-384"; break;
            case 10: name = "SHA-512"; break;
            case 11: name = "SHA-224"; break;
            default: throw new GeneralSecurityException("unknown hash algorithm tag: " + algorithm);
        }
        return this.builder.helper.createDigest(name);
    }
}
