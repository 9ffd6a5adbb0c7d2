/*
 * Holds five shared object identifiers for X.509 certificate extensions, each created once in the
 * static initializer from its dotted string. The abstract class has no instance members, so
 * callers read these constants statically.
 */
package libs;

public abstract class X509Extensions {

    public static final Asn1ObjectIdentifier subjectKeyIdentifier;
    public static final Asn1ObjectIdentifier privateKeyUsagePeriod;
    public static final Asn1ObjectIdentifier subjectAlternativeName;
    public static final Asn1ObjectIdentifier issuerAlternativeName;
    public static final Asn1ObjectIdentifier extendedKeyUsage;

    static {
        subjectKeyIdentifier = new Asn1ObjectIdentifier("2.5.29.14");
        privateKeyUsagePeriod = new Asn1ObjectIdentifier("2.5.29.16");
        subjectAlternativeName = new Asn1ObjectIdentifier("2.5.29.17");
        issuerAlternativeName = new Asn1ObjectIdentifier("2.5.29.18");
        extendedKeyUsage = new Asn1ObjectIdentifier("2.5.29.37");
    }
}
