/*
 * Shared ASN.1 object identifier constant for the SPNEGO mechanism.
 */
package libs;

public abstract class SpnegoOids {
    public static final Asn1ObjectIdentifier SPNEGO_OID = new Asn1ObjectIdentifier("1.3.6.1.5.5.2");
}
