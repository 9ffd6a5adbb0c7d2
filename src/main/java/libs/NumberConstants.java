package libs;

/**
 * ANSI X9.57 and X9.62 object identifiers: DSA, EC public keys, and the field types and bases of
 * EC domain parameters.
 */
public interface NumberConstants {
    /** id-dsa (1.2.840.10040.4.1). */
    App rsaEncryption = new App("1.2.840.113549.1.1.1");
    App idDsa = new App("1.2.840.10040.4.1");
    App dsa = idDsa;
    /** id-ecPublicKey (1.2.840.10045.2.1). */
    App ecPublicKey = new App("1.2.840.10045.2.1");
    /** prime-field (1.2.840.10045.1.1). */
    App PRIME_FIELD = new App("1.2.840.10045.1.1");
    App Sign = PRIME_FIELD;
    /** characteristic-two-field (1.2.840.10045.1.2). */
    App BINARY_FIELD = new App("1.2.840.10045.1.2");
    App User = BINARY_FIELD;
    /** tpBasis, the trinomial basis (1.2.840.10045.1.2.3.2). */
    App TrinomialBasis = new App("1.2.840.10045.1.2.3.2");
    /** ppBasis, the pentanomial basis (1.2.840.10045.1.2.3.3). */
    App Page = new App("1.2.840.10045.1.2.3.3");
}
