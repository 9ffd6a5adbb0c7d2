package libs;

import java.util.Comparator;

/**
 * A TLS cipher suite that a ConnectionSpec lists, under its Java name. The constants are the
 * suites the specs are built from; forJavaName(name) gives the suite for any name a socket reports.
 */
public final class TlsCipherSuite {
    /**
     * Orders suites by name past the "TLS_" or "SSL_" prefix, since platforms name some suites
     * with either prefix.
     */
    public static final Comparator<java.lang.String> ORDER_BY_NAME = new Comparator<java.lang.String>() {
        @Override
        public int compare(final java.lang.String x, final java.lang.String y) {
            final int end = Math.min(x.length(), y.length());
            for (int i = 4; i < end; i++) {
                final char cx = x.charAt(i);
                final char cy = y.charAt(i);
                if (cx != cy) {
                    return cx < cy ? -1 : 1;
                }
            }
            return Integer.compare(x.length(), y.length());
        }
    };

    private static final java.util.Map<java.lang.String, TlsCipherSuite> BY_NAME = new java.util.TreeMap<>(ORDER_BY_NAME);

    public static final TlsCipherSuite TLS_AES_128_GCM_SHA256 = new TlsCipherSuite("TLS_AES_128_GCM_SHA256");
    public static final TlsCipherSuite TLS_AES_256_GCM_SHA384 = new TlsCipherSuite("TLS_AES_256_GCM_SHA384");
    public static final TlsCipherSuite TLS_CHACHA20_POLY1305_SHA256 = new TlsCipherSuite("TLS_CHACHA20_POLY1305_SHA256");
    public static final TlsCipherSuite TLS_ECDHE_ECDSA_WITH_AES_128_GCM_SHA256 = new TlsCipherSuite("TLS_ECDHE_ECDSA_WITH_AES_128_GCM_SHA256");
    public static final TlsCipherSuite TLS_ECDHE_RSA_WITH_AES_128_GCM_SHA256 = new TlsCipherSuite("TLS_ECDHE_RSA_WITH_AES_128_GCM_SHA256");
    public static final TlsCipherSuite TLS_ECDHE_ECDSA_WITH_AES_256_GCM_SHA384 = new TlsCipherSuite("TLS_ECDHE_ECDSA_WITH_AES_256_GCM_SHA384");
    public static final TlsCipherSuite TLS_ECDHE_RSA_WITH_AES_256_GCM_SHA384 = new TlsCipherSuite("TLS_ECDHE_RSA_WITH_AES_256_GCM_SHA384");
    public static final TlsCipherSuite TLS_ECDHE_ECDSA_WITH_CHACHA20_POLY1305_SHA256 = new TlsCipherSuite("TLS_ECDHE_ECDSA_WITH_CHACHA20_POLY1305_SHA256");
    public static final TlsCipherSuite TLS_ECDHE_RSA_WITH_CHACHA20_POLY1305_SHA256 = new TlsCipherSuite("TLS_ECDHE_RSA_WITH_CHACHA20_POLY1305_SHA256");
    public static final TlsCipherSuite TLS_ECDHE_RSA_WITH_AES_128_CBC_SHA = new TlsCipherSuite("TLS_ECDHE_RSA_WITH_AES_128_CBC_SHA");
    public static final TlsCipherSuite TLS_ECDHE_RSA_WITH_AES_256_CBC_SHA = new TlsCipherSuite("TLS_ECDHE_RSA_WITH_AES_256_CBC_SHA");
    public static final TlsCipherSuite TLS_RSA_WITH_AES_128_GCM_SHA256 = new TlsCipherSuite("TLS_RSA_WITH_AES_128_GCM_SHA256");
    public static final TlsCipherSuite TLS_RSA_WITH_AES_256_GCM_SHA384 = new TlsCipherSuite("TLS_RSA_WITH_AES_256_GCM_SHA384");
    public static final TlsCipherSuite TLS_RSA_WITH_AES_128_CBC_SHA = new TlsCipherSuite("TLS_RSA_WITH_AES_128_CBC_SHA");
    public static final TlsCipherSuite TLS_RSA_WITH_AES_256_CBC_SHA = new TlsCipherSuite("TLS_RSA_WITH_AES_256_CBC_SHA");
    public static final TlsCipherSuite SSL_RSA_WITH_3DES_EDE_CBC_SHA = new TlsCipherSuite("SSL_RSA_WITH_3DES_EDE_CBC_SHA");
    public static final TlsCipherSuite TLS_ECDHE_ECDSA_WITH_AES_128_CBC_SHA = new TlsCipherSuite("TLS_ECDHE_ECDSA_WITH_AES_128_CBC_SHA");
    public static final TlsCipherSuite TLS_ECDHE_ECDSA_WITH_AES_256_CBC_SHA = new TlsCipherSuite("TLS_ECDHE_ECDSA_WITH_AES_256_CBC_SHA");
    public static final TlsCipherSuite TLS_ECDHE_ECDSA_WITH_AES_128_CBC_SHA256 = new TlsCipherSuite("TLS_ECDHE_ECDSA_WITH_AES_128_CBC_SHA256");
    public static final TlsCipherSuite TLS_ECDHE_RSA_WITH_AES_128_CBC_SHA256 = new TlsCipherSuite("TLS_ECDHE_RSA_WITH_AES_128_CBC_SHA256");
    public static final TlsCipherSuite TLS_ECDHE_ECDSA_WITH_AES_256_CBC_SHA384 = new TlsCipherSuite("TLS_ECDHE_ECDSA_WITH_AES_256_CBC_SHA384");
    public static final TlsCipherSuite TLS_ECDHE_RSA_WITH_AES_256_CBC_SHA384 = new TlsCipherSuite("TLS_ECDHE_RSA_WITH_AES_256_CBC_SHA384");
    public static final TlsCipherSuite TLS_DHE_RSA_WITH_AES_128_GCM_SHA256 = new TlsCipherSuite("TLS_DHE_RSA_WITH_AES_128_GCM_SHA256");
    public static final TlsCipherSuite TLS_DHE_RSA_WITH_AES_256_GCM_SHA384 = new TlsCipherSuite("TLS_DHE_RSA_WITH_AES_256_GCM_SHA384");
    public static final TlsCipherSuite TLS_DHE_RSA_WITH_AES_128_CBC_SHA = new TlsCipherSuite("TLS_DHE_RSA_WITH_AES_128_CBC_SHA");
    public static final TlsCipherSuite TLS_DHE_RSA_WITH_AES_256_CBC_SHA = new TlsCipherSuite("TLS_DHE_RSA_WITH_AES_256_CBC_SHA");
    public static final TlsCipherSuite TLS_DHE_RSA_WITH_AES_128_CBC_SHA256 = new TlsCipherSuite("TLS_DHE_RSA_WITH_AES_128_CBC_SHA256");
    public static final TlsCipherSuite TLS_DHE_RSA_WITH_AES_256_CBC_SHA256 = new TlsCipherSuite("TLS_DHE_RSA_WITH_AES_256_CBC_SHA256");
    public static final TlsCipherSuite TLS_DHE_DSS_WITH_AES_128_CBC_SHA = new TlsCipherSuite("TLS_DHE_DSS_WITH_AES_128_CBC_SHA");
    public static final TlsCipherSuite TLS_DHE_DSS_WITH_AES_256_CBC_SHA = new TlsCipherSuite("TLS_DHE_DSS_WITH_AES_256_CBC_SHA");
    public static final TlsCipherSuite TLS_RSA_WITH_AES_128_CBC_SHA256 = new TlsCipherSuite("TLS_RSA_WITH_AES_128_CBC_SHA256");
    public static final TlsCipherSuite TLS_RSA_WITH_AES_256_CBC_SHA256 = new TlsCipherSuite("TLS_RSA_WITH_AES_256_CBC_SHA256");
    public static final TlsCipherSuite TLS_ECDH_ECDSA_WITH_AES_128_CBC_SHA = new TlsCipherSuite("TLS_ECDH_ECDSA_WITH_AES_128_CBC_SHA");
    public static final TlsCipherSuite TLS_ECDH_ECDSA_WITH_AES_256_CBC_SHA = new TlsCipherSuite("TLS_ECDH_ECDSA_WITH_AES_256_CBC_SHA");
    public static final TlsCipherSuite TLS_ECDH_RSA_WITH_AES_128_CBC_SHA = new TlsCipherSuite("TLS_ECDH_RSA_WITH_AES_128_CBC_SHA");
    public static final TlsCipherSuite TLS_ECDH_RSA_WITH_AES_256_CBC_SHA = new TlsCipherSuite("TLS_ECDH_RSA_WITH_AES_256_CBC_SHA");
    public static final TlsCipherSuite SSL_RSA_WITH_RC4_128_SHA = new TlsCipherSuite("SSL_RSA_WITH_RC4_128_SHA");
    public static final TlsCipherSuite SSL_RSA_WITH_RC4_128_MD5 = new TlsCipherSuite("SSL_RSA_WITH_RC4_128_MD5");
    public static final TlsCipherSuite TLS_ECDHE_ECDSA_WITH_RC4_128_SHA = new TlsCipherSuite("TLS_ECDHE_ECDSA_WITH_RC4_128_SHA");
    public static final TlsCipherSuite TLS_ECDHE_RSA_WITH_RC4_128_SHA = new TlsCipherSuite("TLS_ECDHE_RSA_WITH_RC4_128_SHA");
    public static final TlsCipherSuite TLS_EMPTY_RENEGOTIATION_INFO_SCSV = new TlsCipherSuite("TLS_EMPTY_RENEGOTIATION_INFO_SCSV");
    public static final TlsCipherSuite TLS_FALLBACK_SCSV = new TlsCipherSuite("TLS_FALLBACK_SCSV");

    public final java.lang.String javaName;

    private TlsCipherSuite(final java.lang.String javaName) {
        this.javaName = javaName;
        BY_NAME.put(javaName, this);
    }

    /** The suite for javaName; one not listed above is made and kept. */
    public static synchronized TlsCipherSuite forJavaName(final java.lang.String javaName) {
        final TlsCipherSuite known = BY_NAME.get(javaName);
        return known != null ? known : new TlsCipherSuite(javaName);
    }

    @Override
    public java.lang.String toString() {
        return this.javaName;
    }
}
