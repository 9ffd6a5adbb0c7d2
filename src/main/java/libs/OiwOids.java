/*
 * Holds ASN.1 object identifier constants under the 1.3.14 arc as interface fields, which are
 * implicitly public, static and final and are built once when the interface is first initialized.
 */
package libs;

public interface OiwOids {

	Asn1ObjectIdentifier OID_1_3_14_3_2_6 = firstIdentifier();

	// Also creates the identifiers 1.3.14.3.2.2 to 1.3.14.3.2.4, which are not kept in fields.
	static Asn1ObjectIdentifier firstIdentifier() {
		new Asn1ObjectIdentifier("1.3.14.3.2.2");
		new Asn1ObjectIdentifier("1.3.14.3.2.3");
		new Asn1ObjectIdentifier("1.3.14.3.2.4");
		return new Asn1ObjectIdentifier("1.3.14.3.2.6");
	}

	Asn1ObjectIdentifier OID_1_3_14_3_2_7 = new Asn1ObjectIdentifier("1.3.14.3.2.7");
	
	Asn1ObjectIdentifier OID_1_3_14_3_2_8 = new Asn1ObjectIdentifier("1.3.14.3.2.8");
	
	Asn1ObjectIdentifier OID_1_3_14_3_2_9 = new Asn1ObjectIdentifier("1.3.14.3.2.9");
	
	Asn1ObjectIdentifier OID_1_3_14_3_2_17 = new Asn1ObjectIdentifier("1.3.14.3.2.17");

	Asn1ObjectIdentifier OID_1_3_14_3_2_26 = new Asn1ObjectIdentifier("1.3.14.3.2.26");

	Asn1ObjectIdentifier OID_1_3_14_3_2_27 = new Asn1ObjectIdentifier("1.3.14.3.2.27");

	Asn1ObjectIdentifier OID_1_3_14_3_2_29 = new Asn1ObjectIdentifier("1.3.14.3.2.29");

	Asn1ObjectIdentifier OID_1_3_14_7_2_1_1 = new Asn1ObjectIdentifier("1.3.14.7.2.1.1");

	/**
	 * An alias of OID_1_3_14_7_2_1_1, so both names hold the same object and compare equal by
	 * reference.
	 */
	Asn1ObjectIdentifier elGamalAlgorithm = OID_1_3_14_7_2_1_1;
}
