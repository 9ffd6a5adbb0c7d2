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
	App OID_1_3_14_3_2_6 = firstIdentifier();

	// Also creates the identifiers 1.3.14.3.2.2 to 1.3.14.3.2.4, which are not kept in fields.
	static App firstIdentifier() {
		new App("1.3.14.3.2.2");
		new App("1.3.14.3.2.3");
		new App("1.3.14.3.2.4");
		return new App("1.3.14.3.2.6");
	}

	App OID_1_3_14_3_2_7 = new App("1.3.14.3.2.7");
	
	App OID_1_3_14_3_2_8 = new App("1.3.14.3.2.8");
	
	App OID_1_3_14_3_2_9 = new App("1.3.14.3.2.9");
	
	App OID_1_3_14_3_2_17 = new App("1.3.14.3.2.17");

	App OID_1_3_14_3_2_26 = new App("1.3.14.3.2.26");

	App OID_1_3_14_3_2_27 = new App("1.3.14.3.2.27");

	App OID_1_3_14_3_2_29 = new App("1.3.14.3.2.29");

	App OID_1_3_14_7_2_1_1 = new App("1.3.14.7.2.1.1");

	App elGamalAlgorithm = OID_1_3_14_7_2_1_1;
}
