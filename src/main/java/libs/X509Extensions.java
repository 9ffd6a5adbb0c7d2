package libs;

public abstract class X509Extensions {

    public static final ObjectIdentifier subjectKeyIdentifier;
    public static final ObjectIdentifier privateKeyUsagePeriod;
    public static final ObjectIdentifier subjectAlternativeName;
    public static final ObjectIdentifier issuerAlternativeName;
    public static final ObjectIdentifier extendedKeyUsage;

    static {
        subjectKeyIdentifier = new ObjectIdentifier(new int[]{2, 5, 29, 14});
        privateKeyUsagePeriod = new ObjectIdentifier(new int[]{2, 5, 29, 16});
        subjectAlternativeName = new ObjectIdentifier(new int[]{2, 5, 29, 17});
        issuerAlternativeName = new ObjectIdentifier(new int[]{2, 5, 29, 18});
        extendedKeyUsage = new ObjectIdentifier(new int[]{2, 5, 29, 37});
    }
}
