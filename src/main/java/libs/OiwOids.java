package libs;

/**
 * Object identifiers under the 1.3.14 arc. Among them, 1.3.14.3.2.26 is the standard SHA-1
 * identifier.
 */
public interface OiwOids {

	/**
	 * Interface fields initialise in textual order, so this call runs before OID_1_3_14_3_2_7 is
	 * created.
	 */
	ObjectIdentifier OID_1_3_14_3_2_6 = firstIdentifier();

	// Also creates the identifiers 1.3.14.3.2.2 to 1.3.14.3.2.4, which are not kept in fields.
	static ObjectIdentifier firstIdentifier() {
		new ObjectIdentifier("1.3.14.3.2.2");
		new ObjectIdentifier("1.3.14.3.2.3");
		new ObjectIdentifier("1.3.14.3.2.4");
		return new ObjectIdentifier("1.3.14.3.2.6");
	}

	ObjectIdentifier OID_1_3_14_3_2_7 = new ObjectIdentifier("1.3.14.3.2.7");
	
	ObjectIdentifier OID_1_3_14_3_2_8 = new ObjectIdentifier("1.3.14.3.2.8");
	
	ObjectIdentifier OID_1_3_14_3_2_9 = new ObjectIdentifier("1.3.14.3.2.9");
	
	ObjectIdentifier OID_1_3_14_3_2_17 = new ObjectIdentifier("1.3.14.3.2.17");

	ObjectIdentifier OID_1_3_14_3_2_26 = new ObjectIdentifier("1.3.14.3.2.26");

	ObjectIdentifier OID_1_3_14_3_2_27 = new ObjectIdentifier("1.3.14.3.2.27");

	ObjectIdentifier OID_1_3_14_3_2_29 = new ObjectIdentifier("1.3.14.3.2.29");

	ObjectIdentifier OID_1_3_14_7_2_1_1 = new ObjectIdentifier("1.3.14.7.2.1.1");
}
