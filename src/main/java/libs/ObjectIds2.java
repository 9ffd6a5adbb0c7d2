/*
 * Holds ASN.1 object identifier constants; the two initializer methods also build extra
 * identifiers that are discarded, and flag is always true.
 */
package libs;

public interface ObjectIds2 {
    Asn1ObjectIdentifier oidA = new Asn1ObjectIdentifier("1.2.410.200004.1.4");
    Asn1ObjectIdentifier oidB = new Asn1ObjectIdentifier("1.2.410.200004.1.7");
    Asn1ObjectIdentifier oidC = initOidC();

    static Asn1ObjectIdentifier initOidC() {
        new Asn1ObjectIdentifier("1.2.410.200004.1.15");
        return new Asn1ObjectIdentifier("1.2.410.200004.7.1.1.1");
    }

    boolean flag = initFlag();

    static boolean initFlag() {
        new Asn1ObjectIdentifier("1.2.840.113549.1.9.16.0.24");
        return true;
    }
}
