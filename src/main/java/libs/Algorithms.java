package libs;

/**
 * Object identifiers of the NIST (2.16.840.1.101.3.4), Camellia, RIPEMD and IPsec HMAC arcs,
 * under the names their users give them.
 */
public interface Algorithms {
    String NIST_ALGORITHMS = "2.16.840.1.101.3.4";
    String AES = NIST_ALGORITHMS + ".1";
    String HASH_ALGS = NIST_ALGORITHMS + ".2";
    String CAMELLIA = "1.2.392.200011.61.1.1.1";
    String TELETRUST_HASH = "1.3.36.3.2";
    String IPSEC_HMAC = "1.3.6.1.5.5.8.1";

    // AES in CBC mode.
    App aes128Cbc = new App(AES + ".2");
    App aes192Cbc = new App(AES + ".22");
    App aes256Cbc = new App(AES + ".42");
    App cipher128Id = aes128Cbc;
    App cipher192Id = aes192Cbc;
    App cipher256Id = aes256Cbc;
    App cipher128 = aes128Cbc;
    App cipher192 = aes192Cbc;
    App cipher256 = aes256Cbc;

    // Camellia in CBC mode.
    App camellia128Cbc = new App(CAMELLIA + ".2");
    App camellia192Cbc = new App(CAMELLIA + ".3");
    App camellia256Cbc = new App(CAMELLIA + ".4");

    // SHA-2 and SHA-3 digests.
    App sha224Oid = new App(HASH_ALGS + ".4");
    App sha512_224 = new App(HASH_ALGS + ".5");
    App sha512_256 = new App(HASH_ALGS + ".6");
    App idSha3_224 = new App(HASH_ALGS + ".7");
    App idSha3_256 = new App(HASH_ALGS + ".8");
    App idSha3_384 = new App(HASH_ALGS + ".9");
    App idSha3_512 = new App(HASH_ALGS + ".10");
    /** The digest of the SHA-512/256 RSA signature. */
    App DEFAULT = sha512_256;

    // RIPEMD digests and the IPsec HMACs.
    App ripeMd160 = new App(TELETRUST_HASH + ".1");
    App ripemd128 = new App(TELETRUST_HASH + ".2");
    App ripemd256 = new App(TELETRUST_HASH + ".3");
    App hmacMd5 = new App(IPSEC_HMAC + ".1");
    App hmacRipeMd160 = new App(IPSEC_HMAC + ".4");
}
