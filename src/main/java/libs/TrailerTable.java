package libs;

import java.util.HashMap;

/**
 * The ISO/IEC 9796-2 trailer field of each hash function, by digest algorithm name (NetInfo kind
 * 7, the ISO 9796-2 signer).
 */
public final class TrailerTable {
    public static final HashMap byDigest = new HashMap();

    private TrailerTable() {
    }

    static {
        byDigest.put("RIPEMD128", 0x32CC);
        byDigest.put("RIPEMD160", 0x31CC);
        byDigest.put("SHA-1", 0x33CC);
        byDigest.put("SHA-224", 0x38CC);
        byDigest.put("SHA-256", 0x34CC);
        byDigest.put("SHA-384", 0x36CC);
        byDigest.put("SHA-512", 0x35CC);
        byDigest.put("SHA-512/224", 0x39CC);
        byDigest.put("SHA-512/256", 0x3ACC);
        byDigest.put("Whirlpool", 0x37CC);
    }
}
