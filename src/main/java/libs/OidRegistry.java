/*
 * Registry of ASN.1 object identifiers under the 1.3.6.1.4.1.11591 arc, exposed as thirteen
 * interface constants; further identifiers on the arc are constructed during initialization and
 * then dropped.
 */
package libs;

public interface OidRegistry {
  /**
   * Interface fields initialize in source order on first use, so this call runs before the
   * constants below; it constructs eight discarded identifiers and returns the 13.2 one.
   */
  Asn1ObjectIdentifier OID_13_2 = createOid13_2();

  // Also constructs the preceding identifiers of the arc without keeping them.
  static Asn1ObjectIdentifier createOid13_2() {
    new Asn1ObjectIdentifier("1.3.6.1.4.1.11591.1");
    new Asn1ObjectIdentifier("1.3.6.1.4.1.11591.2");
    new Asn1ObjectIdentifier("1.3.6.1.4.1.11591.2.1");
    new Asn1ObjectIdentifier("1.3.6.1.4.1.11591.2.1.1");
    new Asn1ObjectIdentifier("1.3.6.1.4.1.11591.3");
    new Asn1ObjectIdentifier("1.3.6.1.4.1.11591.12");
    new Asn1ObjectIdentifier("1.3.6.1.4.1.11591.12.2");
    new Asn1ObjectIdentifier("1.3.6.1.4.1.11591.13");
    return new Asn1ObjectIdentifier("1.3.6.1.4.1.11591.13.2");
  }

  /**
   * Each constant name mirrors the last arcs of its string; for example, OID_13_2_21 holds
   * 1.3.6.1.4.1.11591.13.2.21.
   */
  Asn1ObjectIdentifier OID_13_2_1 = new Asn1ObjectIdentifier("1.3.6.1.4.1.11591.13.2.1");
  Asn1ObjectIdentifier OID_13_2_2 = new Asn1ObjectIdentifier("1.3.6.1.4.1.11591.13.2.2");
  Asn1ObjectIdentifier OID_13_2_3 = new Asn1ObjectIdentifier("1.3.6.1.4.1.11591.13.2.3");
  Asn1ObjectIdentifier OID_13_2_4 = new Asn1ObjectIdentifier("1.3.6.1.4.1.11591.13.2.4");
  Asn1ObjectIdentifier OID_13_2_21 = new Asn1ObjectIdentifier("1.3.6.1.4.1.11591.13.2.21");
  Asn1ObjectIdentifier OID_13_2_22 = new Asn1ObjectIdentifier("1.3.6.1.4.1.11591.13.2.22");
  Asn1ObjectIdentifier OID_13_2_23 = new Asn1ObjectIdentifier("1.3.6.1.4.1.11591.13.2.23");
  Asn1ObjectIdentifier OID_13_2_24 = new Asn1ObjectIdentifier("1.3.6.1.4.1.11591.13.2.24");
  Asn1ObjectIdentifier OID_13_2_41 = new Asn1ObjectIdentifier("1.3.6.1.4.1.11591.13.2.41");
  Asn1ObjectIdentifier OID_13_2_42 = new Asn1ObjectIdentifier("1.3.6.1.4.1.11591.13.2.42");
  Asn1ObjectIdentifier OID_13_2_43 = new Asn1ObjectIdentifier("1.3.6.1.4.1.11591.13.2.43");
  Asn1ObjectIdentifier OID_13_2_44 = new Asn1ObjectIdentifier("1.3.6.1.4.1.11591.13.2.44");
  /**
   * Always true; the field exists so that createTrailingOids runs as the last step of interface
   * initialization, after all thirteen constants are built.
   */
  boolean TRAILING_OIDS_CREATED = createTrailingOids();

  // Constructs the remaining identifiers without keeping them.
  static boolean createTrailingOids() {
    new Asn1ObjectIdentifier("1.3.6.1.4.1.11591.14");
    new Asn1ObjectIdentifier("1.3.6.1.4.1.11591.14.1");
    return true;
  }
}
