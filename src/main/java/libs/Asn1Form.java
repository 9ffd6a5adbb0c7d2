package libs;

/**
 * The encoding form of an ASN.1 value: primitive, or constructed from other values (bit 0x20 of
 * the identifier octet).
 */
public enum Asn1Form {
    PRIMITIVE,
    CONSTRUCTED
}
