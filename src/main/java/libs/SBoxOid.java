package libs;

/** Object identifiers of GOST 28147-89 (CryptoPro arc 1.2.643.2.2) and its S-box parameter sets. */
public interface SBoxOid {
    App gost28147 = new App("1.2.643.2.2.21");
    App setA = new App("1.2.643.2.2.31.1");
    App setB = new App("1.2.643.2.2.31.2");
    App setC = new App("1.2.643.2.2.31.3");
    App setD = new App("1.2.643.2.2.31.4");
}
