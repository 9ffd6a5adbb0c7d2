package libs;

public interface ObjectIds {
  Oid TELEPHONE_NUMBER = registerNameAttributes();

  // Registers the X.500 name attribute identifiers and returns telephoneNumber.
  static Oid registerNameAttributes() {
    new Oid("2.5.4.3").register();
    new Oid("2.5.4.6").register();
    new Oid("2.5.4.7").register();
    new Oid("2.5.4.8").register();
    new Oid("2.5.4.10").register();
    new Oid("2.5.4.11").register();
    return new Oid("2.5.4.20").register();
  }

  Oid NAME = StringBuilders.toOid("2.5.4.41");
  Oid SHA1 = StringBuilders.toOid("1.3.14.3.2.26");

  Oid RSA = registerSignatureAlgorithms();

  static Oid registerSignatureAlgorithms() {
    new Oid("1.3.36.3.2.1").register();
    new Oid("1.3.36.3.3.1.2").register();
    return new Oid("2.5.8.1.1").register();
  }

  boolean ready = init();

  static boolean init() {
    Oid pkix = new Oid("1.3.6.1.5.5.7");
    new Oid("1", pkix);
    new Oid("2.5.29");
    Oid accessDescription = new Oid("48", pkix);
    new Oid("2", accessDescription).register();
    new Oid("1", accessDescription).register();
    return true;
  }
}
