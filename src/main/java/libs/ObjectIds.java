package libs;

public interface ObjectIds {
  App TELEPHONE_NUMBER = registerNameAttributes();

  // Registers the X.500 name attribute identifiers and returns telephoneNumber.
  static App registerNameAttributes() {
    new App("2.5.4.3").register();
    new App("2.5.4.6").register();
    new App("2.5.4.7").register();
    new App("2.5.4.8").register();
    new App("2.5.4.10").register();
    new App("2.5.4.11").register();
    return new App("2.5.4.20").register();
  }

  App NAME = new App("2.5.4.41");
  App SHA1 = new App("1.3.14.3.2.26");

  App RSA = registerSignatureAlgorithms();

  static App registerSignatureAlgorithms() {
    new App("1.3.36.3.2.1").register();
    new App("1.3.36.3.3.1.2").register();
    return new App("2.5.8.1.1").register();
  }

  boolean ready = init();

  static boolean init() {
    App pkix = new App("1.3.6.1.5.5.7");
    new App("1", pkix);
    new App("2.5.29");
    App accessDescription = new App("48", pkix);
    new App("2", accessDescription).register();
    new App("1", accessDescription).register();
    return true;
  }
}
