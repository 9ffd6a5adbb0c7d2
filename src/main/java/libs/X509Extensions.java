package libs;

public abstract class X509Extensions {

    public static final App subjectKeyIdentifier;
    public static final App privateKeyUsagePeriod;
    public static final App subjectAlternativeName;
    public static final App issuerAlternativeName;
    public static final App extendedKeyUsage;

    static {
        subjectKeyIdentifier = new App("2.5.29.14");
        privateKeyUsagePeriod = new App("2.5.29.16");
        subjectAlternativeName = new App("2.5.29.17");
        issuerAlternativeName = new App("2.5.29.18");
        extendedKeyUsage = new App("2.5.29.37");
    }
}
