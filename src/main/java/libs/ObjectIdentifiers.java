/*
 * Declares one shared ASN.1 object identifier constant.
 */
package libs;

public interface ObjectIdentifiers {

    public Asn1ObjectIdentifier APP = new Asn1ObjectIdentifier("1.2.250.1.223.101.256.1");
}
