package libs;

/** Object identifiers of GOST 28147-89 (CryptoPro arc 1.2.643.2.2) and its S-box parameter sets. */
public interface SBoxOid {
    Asn1ObjectIdentifier gost28147 = new Asn1ObjectIdentifier("1.2.643.2.2.21");
    Asn1ObjectIdentifier setA = new Asn1ObjectIdentifier("1.2.643.2.2.31.1");
    Asn1ObjectIdentifier setB = new Asn1ObjectIdentifier("1.2.643.2.2.31.2");
    Asn1ObjectIdentifier setC = new Asn1ObjectIdentifier("1.2.643.2.2.31.3");
    Asn1ObjectIdentifier setD = new Asn1ObjectIdentifier("1.2.643.2.2.31.4");
}
