package libs;

/**
 * PBEwithHmacRIPEMD160 keys: PKCS #12 derivation (scheme 2) with RIPEMD-160 (digest 2), a 160-bit
 * MAC key and no IV.
 */
public class PbeHmacRipeMd160KeyFactory extends PbeKeyFactory {
    public PbeHmacRipeMd160KeyFactory() {
        super("PBEwithHmacRIPEMD160", null, false, 2, 2, 160, 0);
    }
}
