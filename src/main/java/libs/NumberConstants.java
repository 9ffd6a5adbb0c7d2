package libs;

/**
 * ANSI X9.57 and X9.62 object identifiers: DSA, EC public keys, and the field types and bases of
 * EC domain parameters.
 */
public interface NumberConstants {
    /** id-dsa (1.2.840.10040.4.1). */
    Asn1ObjectIdentifier rsaEncryption = new Asn1ObjectIdentifier("1.2.840.113549.1.1.1");
    Asn1ObjectIdentifier idDsa = new Asn1ObjectIdentifier("1.2.840.10040.4.1");
    Asn1ObjectIdentifier dsa = idDsa;
    /** id-ecPublicKey (1.2.840.10045.2.1). */
    Asn1ObjectIdentifier ecPublicKey = new Asn1ObjectIdentifier("1.2.840.10045.2.1");
    /** prime-field (1.2.840.10045.1.1). */
    Asn1ObjectIdentifier PRIME_FIELD = new Asn1ObjectIdentifier("1.2.840.10045.1.1");
    Asn1ObjectIdentifier Sign = PRIME_FIELD;
    /** characteristic-two-field (1.2.840.10045.1.2). */
    Asn1ObjectIdentifier BINARY_FIELD = new Asn1ObjectIdentifier("1.2.840.10045.1.2");
    Asn1ObjectIdentifier User = BINARY_FIELD;
    /** tpBasis, the trinomial basis (1.2.840.10045.1.2.3.2). */
    Asn1ObjectIdentifier TrinomialBasis = new Asn1ObjectIdentifier("1.2.840.10045.1.2.3.2");
    /** ppBasis, the pentanomial basis (1.2.840.10045.1.2.3.3). */
    Asn1ObjectIdentifier Page = new Asn1ObjectIdentifier("1.2.840.10045.1.2.3.3");
}
