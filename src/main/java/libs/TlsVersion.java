package libs;

/** A TLS protocol version that a ConnectionSpec allows, under its Java name. */
public enum TlsVersion {
    TLS_1_3("TLSv1.3"),
    TLS_1_2("TLSv1.2"),
    TLS_1_1("TLSv1.1"),
    TLS_1_0("TLSv1"),
    SSL_3_0("SSLv3");

    public final java.lang.String javaName;

    TlsVersion(final java.lang.String javaName) {
        this.javaName = javaName;
    }

    /** The version for a name as SSLSocket.getEnabledProtocols() gives it. */
    public static TlsVersion forJavaName(final java.lang.String javaName) {
        for (final TlsVersion version : values()) {
            if (version.javaName.equals(javaName)) {
                return version;
            }
        }
        throw new IllegalArgumentException("Unexpected TLS version: " + javaName);
    }
}
