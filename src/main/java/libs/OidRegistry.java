package libs;

/**
 * Interface fields are implicitly public static final. They are initialised in declaration order
 * when the interface is first initialised.
 */
public interface OidRegistry {
  App OID_13_2 = createOid13_2();

  // Also constructs the preceding identifiers of the arc without keeping them.
  static App createOid13_2() {
    // These objects are created and dropped. Only side effects of their construction remain, so
    // removing them could change initialisation.
    new App("1.3.6.1.4.1.11591.1");
    new App("1.3.6.1.4.1.11591.2");
    new App("1.3.6.1.4.1.11591.2.1");
    new App("1.3.6.1.4.1.11591.2.1.1");
    new App("1.3.6.1.4.1.11591.3");
    new App("1.3.6.1.4.1.11591.12");
    new App("1.3.6.1.4.1.11591.12.2");
    new App("1.3.6.1.4.1.11591.13");
    return new App("1.3.6.1.4.1.11591.13.2");
  }

  /**
   * Sub-arcs of 13.2 kept as constants under the same prefix.
   */
  App OID_13_2_1 = new App("1.3.6.1.4.1.11591.13.2.1");
  App OID_13_2_2 = new App("1.3.6.1.4.1.11591.13.2.2");
  App OID_13_2_3 = new App("1.3.6.1.4.1.11591.13.2.3");
  App OID_13_2_4 = new App("1.3.6.1.4.1.11591.13.2.4");
  App OID_13_2_21 = new App("1.3.6.1.4.1.11591.13.2.21");
  App OID_13_2_22 = new App("1.3.6.1.4.1.11591.13.2.22");
  App OID_13_2_23 = new App("1.3.6.1.4.1.11591.13.2.23");
  App OID_13_2_24 = new App("1.3.6.1.4.1.11591.13.2.24");
  App OID_13_2_41 = new App("1.3.6.1.4.1.11591.13.2.41");
  App OID_13_2_42 = new App("1.3.6.1.4.1.11591.13.2.42");
  App OID_13_2_43 = new App("1.3.6.1.4.1.11591.13.2.43");
  App OID_13_2_44 = new App("1.3.6.1.4.1.11591.13.2.44");
  /**
   * Exists only to run createTrailingOids during initialisation; its value is always true.
   */
  boolean TRAILING_OIDS_CREATED = createTrailingOids();

  // Constructs the remaining identifiers without keeping them.
  static boolean createTrailingOids() {
    new App("1.3.6.1.4.1.11591.14");
    new App("1.3.6.1.4.1.11591.14.1");
    return true;
  }
}
