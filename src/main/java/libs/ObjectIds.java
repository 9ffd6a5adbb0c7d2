/*
 * Holds ASN.1 object identifiers as interface constants, and some of their initializers register
 * further identifiers as a side effect. Interface fields initialize in declaration order. So
 * registerNameAttributes, registerSignatureAlgorithms and init each run once, in that order, when
 * the interface is first initialized.
 */
package libs;

public interface ObjectIds {
  Asn1ObjectIdentifier TELEPHONE_NUMBER = registerNameAttributes();

  // Registers the X.500 name attribute identifiers and returns telephoneNumber.
  static Asn1ObjectIdentifier registerNameAttributes() {
    new Asn1ObjectIdentifier("2.5.4.3").register();
    new Asn1ObjectIdentifier("2.5.4.6").register();
    new Asn1ObjectIdentifier("2.5.4.7").register();
    new Asn1ObjectIdentifier("2.5.4.8").register();
    new Asn1ObjectIdentifier("2.5.4.10").register();
    new Asn1ObjectIdentifier("2.5.4.11").register();
    return new Asn1ObjectIdentifier("2.5.4.20").register();
  }

  /**
   * NAME and SHA1 are built without register(), unlike the identifiers created in the helper
   * methods.
   */
  Asn1ObjectIdentifier NAME = new Asn1ObjectIdentifier("2.5.4.41");
  Asn1ObjectIdentifier SHA1 = new Asn1ObjectIdentifier("1.3.14.3.2.26");

  /**
   * RSA holds the value returned by the last registration in registerSignatureAlgorithms, the
   * identifier 2.5.8.1.1.
   */
  Asn1ObjectIdentifier RSA = registerSignatureAlgorithms();

  static Asn1ObjectIdentifier registerSignatureAlgorithms() {
    new Asn1ObjectIdentifier("1.3.36.3.2.1").register();
    new Asn1ObjectIdentifier("1.3.36.3.3.1.2").register();
    return new Asn1ObjectIdentifier("2.5.8.1.1").register();
  }

  /**
   * Always true; reading it ensures init has already run.
   */
  boolean ready = init();

  static boolean init() {
    Asn1ObjectIdentifier pkix = new Asn1ObjectIdentifier("1.3.6.1.5.5.7");
    // Identifiers built here without register() are discarded; only the two under
    // accessDescription are registered.
    new Asn1ObjectIdentifier("1", pkix);
    new Asn1ObjectIdentifier("2.5.29");
    Asn1ObjectIdentifier accessDescription = new Asn1ObjectIdentifier("48", pkix);
    new Asn1ObjectIdentifier("2", accessDescription).register();
    new Asn1ObjectIdentifier("1", accessDescription).register();
    return true;
  }
}
