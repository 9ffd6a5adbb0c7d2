package libs;

import java.util.Comparator;

/**
 * A TLS cipher suite that a ConnectionSpec lists, under its Java name. The constants are the
 * suites the specs are built from; a(name) gives the suite for any name a socket reports.
 */
public final class rt {
    /**
     * Orders suites by name past the "TLS_" or "SSL_" prefix, since platforms name some suites
     * with either prefix.
     */
    public static final Comparator<java.lang.String> b = new Comparator<java.lang.String>() {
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

    private static final java.util.Map<java.lang.String, rt> BY_NAME = new java.util.TreeMap<>(b);

    public static final rt Call = new rt("TLS_AES_128_GCM_SHA256");
    public static final rt Run = new rt("TLS_AES_256_GCM_SHA384");
    public static final rt Sync = new rt("TLS_CHACHA20_POLY1305_SHA256");
    public static final rt Item = new rt("TLS_ECDHE_ECDSA_WITH_AES_128_GCM_SHA256");
    public static final rt Link = new rt("TLS_ECDHE_RSA_WITH_AES_128_GCM_SHA256");
    public static final rt Node = new rt("TLS_ECDHE_ECDSA_WITH_AES_256_GCM_SHA384");
    public static final rt State = new rt("TLS_ECDHE_RSA_WITH_AES_256_GCM_SHA384");
    public static final rt Work = new rt("TLS_ECDHE_ECDSA_WITH_CHACHA20_POLY1305_SHA256");
    public static final rt Task = new rt("TLS_ECDHE_RSA_WITH_CHACHA20_POLY1305_SHA256");
    public static final rt List = new rt("TLS_ECDHE_RSA_WITH_AES_128_CBC_SHA");
    public static final rt Map = new rt("TLS_ECDHE_RSA_WITH_AES_256_CBC_SHA");
    public static final rt u = new rt("TLS_RSA_WITH_AES_128_GCM_SHA256");
    public static final rt v = new rt("TLS_RSA_WITH_AES_256_GCM_SHA384");
    public static final rt e = new rt("TLS_RSA_WITH_AES_128_CBC_SHA");
    public static final rt g = new rt("TLS_RSA_WITH_AES_256_CBC_SHA");
    public static final rt d = new rt("SSL_RSA_WITH_3DES_EDE_CBC_SHA");
    public static final rt h = new rt("TLS_ECDHE_ECDSA_WITH_AES_128_CBC_SHA");
    public static final rt Object = new rt("TLS_ECDHE_ECDSA_WITH_AES_256_CBC_SHA");
    public static final rt String = new rt("TLS_ECDHE_ECDSA_WITH_AES_128_CBC_SHA256");
    public static final rt j = new rt("TLS_ECDHE_RSA_WITH_AES_128_CBC_SHA256");
    public static final rt i = new rt("TLS_ECDHE_ECDSA_WITH_AES_256_CBC_SHA384");
    public static final rt q = new rt("TLS_ECDHE_RSA_WITH_AES_256_CBC_SHA384");
    public static final rt p = new rt("TLS_DHE_RSA_WITH_AES_128_GCM_SHA256");
    public static final rt n = new rt("TLS_DHE_RSA_WITH_AES_256_GCM_SHA384");
    public static final rt k = new rt("TLS_DHE_RSA_WITH_AES_128_CBC_SHA");
    public static final rt x = new rt("TLS_DHE_RSA_WITH_AES_256_CBC_SHA");
    public static final rt z = new rt("TLS_DHE_RSA_WITH_AES_128_CBC_SHA256");
    public static final rt w = new rt("TLS_DHE_RSA_WITH_AES_256_CBC_SHA256");
    public static final rt y = new rt("TLS_DHE_DSS_WITH_AES_128_CBC_SHA");
    public static final rt View = new rt("TLS_DHE_DSS_WITH_AES_256_CBC_SHA");
    public static final rt Set = new rt("TLS_RSA_WITH_AES_128_CBC_SHA256");
    public static final rt Intent = new rt("TLS_RSA_WITH_AES_256_CBC_SHA256");
    public static final rt Data = new rt("TLS_ECDH_ECDSA_WITH_AES_128_CBC_SHA");
    public static final rt Context = new rt("TLS_ECDH_ECDSA_WITH_AES_256_CBC_SHA");
    public static final rt f = new rt("TLS_ECDH_RSA_WITH_AES_128_CBC_SHA");
    public static final rt l = new rt("TLS_ECDH_RSA_WITH_AES_256_CBC_SHA");
    public static final rt m = new rt("SSL_RSA_WITH_RC4_128_SHA");
    public static final rt r = new rt("SSL_RSA_WITH_RC4_128_MD5");
    public static final rt s = new rt("TLS_ECDHE_ECDSA_WITH_RC4_128_SHA");
    public static final rt t = new rt("TLS_ECDHE_RSA_WITH_RC4_128_SHA");
    public static final rt Bundle = new rt("TLS_EMPTY_RENEGOTIATION_INFO_SCSV");
    public static final rt Result = new rt("TLS_FALLBACK_SCSV");

    public final java.lang.String javaName;

    private rt(final java.lang.String javaName) {
        this.javaName = javaName;
        BY_NAME.put(javaName, this);
    }

    /** The suite for javaName; one not listed above is made and kept. */
    public static synchronized rt a(final java.lang.String javaName) {
        final rt known = BY_NAME.get(javaName);
        return known != null ? known : new rt(javaName);
    }

    @Override
    public java.lang.String toString() {
        return this.javaName;
    }
}
