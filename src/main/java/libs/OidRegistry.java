package libs;

/**
 * Interface fields are implicitly public static final. They are initialised in declaration order
 * when the interface is first initialised.
 */
public interface OidRegistry {
  ObjectIdentifier OID_13_2 = createOid13_2();

  // Also constructs the preceding identifiers of the arc without keeping them.
  static ObjectIdentifier createOid13_2() {
    // These objects are created and dropped. Only side effects of their construction remain, so
    // removing them could change initialisation.
    new ObjectIdentifier("1.3.6.1.4.1.11591.1");
    new ObjectIdentifier("1.3.6.1.4.1.11591.2");
    new ObjectIdentifier("1.3.6.1.4.1.11591.2.1");
    new ObjectIdentifier("1.3.6.1.4.1.11591.2.1.1");
    new ObjectIdentifier("1.3.6.1.4.1.11591.3");
    new ObjectIdentifier("1.3.6.1.4.1.11591.12");
    new ObjectIdentifier("1.3.6.1.4.1.11591.12.2");
    new ObjectIdentifier("1.3.6.1.4.1.11591.13");
    return new ObjectIdentifier("1.3.6.1.4.1.11591.13.2");
  }

  /**
   * Sub-arcs of 13.2 kept as constants under the same prefix.
   */
  ObjectIdentifier OID_13_2_1 = new ObjectIdentifier("1.3.6.1.4.1.11591.13.2.1");
  ObjectIdentifier OID_13_2_2 = new ObjectIdentifier("1.3.6.1.4.1.11591.13.2.2");
  ObjectIdentifier OID_13_2_3 = new ObjectIdentifier("1.3.6.1.4.1.11591.13.2.3");
  ObjectIdentifier OID_13_2_4 = new ObjectIdentifier("1.3.6.1.4.1.11591.13.2.4");
  ObjectIdentifier OID_13_2_21 = new ObjectIdentifier("1.3.6.1.4.1.11591.13.2.21");
  ObjectIdentifier OID_13_2_22 = new ObjectIdentifier("1.3.6.1.4.1.11591.13.2.22");
  ObjectIdentifier OID_13_2_23 = new ObjectIdentifier("1.3.6.1.4.1.11591.13.2.23");
  ObjectIdentifier OID_13_2_24 = new ObjectIdentifier("1.3.6.1.4.1.11591.13.2.24");
  ObjectIdentifier OID_13_2_41 = new ObjectIdentifier("1.3.6.1.4.1.11591.13.2.41");
  ObjectIdentifier OID_13_2_42 = new ObjectIdentifier("1.3.6.1.4.1.11591.13.2.42");
  ObjectIdentifier OID_13_2_43 = new ObjectIdentifier("1.3.6.1.4.1.11591.13.2.43");
  ObjectIdentifier OID_13_2_44 = new ObjectIdentifier("1.3.6.1.4.1.11591.13.2.44");
  /**
   * Exists only to run createTrailingOids during initialisation; its value is always true.
   */
  boolean TRAILING_OIDS_CREATED = createTrailingOids();

  // Constructs the remaining identifiers without keeping them.
  static boolean createTrailingOids() {
    new ObjectIdentifier("1.3.6.1.4.1.11591.14");
    new ObjectIdentifier("1.3.6.1.4.1.11591.14.1");
    return true;
  }
}
