package libs;

/**
 * ASN.1 kinds that the decoder tells apart. AppUtils.convertAsn1Value switches on the ordinal, so
 * the order is fixed.
 */
public enum Asn1Kind {
    ANY,
    CHOICE,
    INTEGER,
    OBJECT_IDENTIFIER,
    OCTET_STRING,
    SEQUENCE,
    SEQUENCE_OF,
    SET_OF,
    BIT_STRING,
    UTC_TIME,
    GENERALIZED_TIME,
    BOOLEAN
}
