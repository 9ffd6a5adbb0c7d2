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
    Asn1ObjectIdentifier aes128Cbc = new Asn1ObjectIdentifier(AES + ".2");
    Asn1ObjectIdentifier aes192Cbc = new Asn1ObjectIdentifier(AES + ".22");
    Asn1ObjectIdentifier aes256Cbc = new Asn1ObjectIdentifier(AES + ".42");
    Asn1ObjectIdentifier cipher128Id = aes128Cbc;
    Asn1ObjectIdentifier cipher192Id = aes192Cbc;
    Asn1ObjectIdentifier cipher256Id = aes256Cbc;
    Asn1ObjectIdentifier cipher128 = aes128Cbc;
    Asn1ObjectIdentifier cipher192 = aes192Cbc;
    Asn1ObjectIdentifier cipher256 = aes256Cbc;

    // Camellia in CBC mode.
    Asn1ObjectIdentifier camellia128Cbc = new Asn1ObjectIdentifier(CAMELLIA + ".2");
    Asn1ObjectIdentifier camellia192Cbc = new Asn1ObjectIdentifier(CAMELLIA + ".3");
    Asn1ObjectIdentifier camellia256Cbc = new Asn1ObjectIdentifier(CAMELLIA + ".4");

    // SHA-2 and SHA-3 digests.
    Asn1ObjectIdentifier sha224Oid = new Asn1ObjectIdentifier(HASH_ALGS + ".4");
    Asn1ObjectIdentifier sha512_224 = new Asn1ObjectIdentifier(HASH_ALGS + ".5");
    Asn1ObjectIdentifier sha512_256 = new Asn1ObjectIdentifier(HASH_ALGS + ".6");
    Asn1ObjectIdentifier idSha3_224 = new Asn1ObjectIdentifier(HASH_ALGS + ".7");
    Asn1ObjectIdentifier idSha3_256 = new Asn1ObjectIdentifier(HASH_ALGS + ".8");
    Asn1ObjectIdentifier idSha3_384 = new Asn1ObjectIdentifier(HASH_ALGS + ".9");
    Asn1ObjectIdentifier idSha3_512 = new Asn1ObjectIdentifier(HASH_ALGS + ".10");
    /** The digest of the SHA-512/256 RSA signature. */
    Asn1ObjectIdentifier DEFAULT = sha512_256;

    // RIPEMD digests and the IPsec HMACs.
    Asn1ObjectIdentifier ripeMd160 = new Asn1ObjectIdentifier(TELETRUST_HASH + ".1");
    Asn1ObjectIdentifier ripemd128 = new Asn1ObjectIdentifier(TELETRUST_HASH + ".2");
    Asn1ObjectIdentifier ripemd256 = new Asn1ObjectIdentifier(TELETRUST_HASH + ".3");
    Asn1ObjectIdentifier hmacMd5 = new Asn1ObjectIdentifier(IPSEC_HMAC + ".1");
    Asn1ObjectIdentifier hmacRipeMd160 = new Asn1ObjectIdentifier(IPSEC_HMAC + ".4");
}
