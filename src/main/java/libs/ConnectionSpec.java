/*
 * Describes which TLS setups a socket connection may use: the allowed cipher suite and protocol
 * version names, whether TLS extensions are on, or no TLS at all. Each instance is built from a
 * ConnectionSpecBuilder, and the static initializer makes three presets once. isCompatible checks
 * a live SSLSocket against a spec. equals and hashCode treat every cleartext spec as the same
 * value and ignore its lists.
 */
package libs;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import javax.net.ssl.SSLSocket;

public final class ConnectionSpec
{
    public final static ConnectionSpec CLEARTEXT;
    public final static ConnectionSpec COMPATIBLE_TLS;
    public final static ConnectionSpec MODERN_TLS;
    /**
     * A null list puts no limit on that axis, and isCompatible skips the check for it.
     */
    public final java.lang.String[] cipherSuites;
    public final java.lang.String[] tlsVersions;
    public final boolean supportsTlsExtensions;
    /**
     * False marks a cleartext spec; isCompatible then returns false at once, and equals and
     * hashCode ignore the other fields.
     */
    public final boolean tls;
    
    static {
        final TlsCipherSuite[] post16 = {
            TlsCipherSuite.TLS_AES_128_GCM_SHA256, TlsCipherSuite.TLS_AES_256_GCM_SHA384, TlsCipherSuite.TLS_CHACHA20_POLY1305_SHA256, TlsCipherSuite.TLS_ECDHE_ECDSA_WITH_AES_128_GCM_SHA256, TlsCipherSuite.TLS_ECDHE_RSA_WITH_AES_128_GCM_SHA256,
            TlsCipherSuite.TLS_ECDHE_ECDSA_WITH_AES_256_GCM_SHA384, TlsCipherSuite.TLS_ECDHE_RSA_WITH_AES_256_GCM_SHA384, TlsCipherSuite.TLS_ECDHE_ECDSA_WITH_CHACHA20_POLY1305_SHA256, TlsCipherSuite.TLS_ECDHE_RSA_WITH_CHACHA20_POLY1305_SHA256
        };
        // The first nine entries repeat the short list above, and the rest add CBC, 3DES, RC4 and
        // signalling entries; this array backs both COMPATIBLE_TLS and MODERN_TLS.
        final TlsCipherSuite[] pre16 = new TlsCipherSuite[50];
        pre16[0] = TlsCipherSuite.TLS_AES_128_GCM_SHA256;
        pre16[1] = TlsCipherSuite.TLS_AES_256_GCM_SHA384;
        pre16[2] = TlsCipherSuite.TLS_CHACHA20_POLY1305_SHA256;
        pre16[3] = TlsCipherSuite.TLS_ECDHE_ECDSA_WITH_AES_128_GCM_SHA256;
        pre16[4] = TlsCipherSuite.TLS_ECDHE_RSA_WITH_AES_128_GCM_SHA256;
        pre16[5] = TlsCipherSuite.TLS_ECDHE_ECDSA_WITH_AES_256_GCM_SHA384;
        pre16[6] = TlsCipherSuite.TLS_ECDHE_RSA_WITH_AES_256_GCM_SHA384;
        pre16[7] = TlsCipherSuite.TLS_ECDHE_ECDSA_WITH_CHACHA20_POLY1305_SHA256;
        pre16[8] = TlsCipherSuite.TLS_ECDHE_RSA_WITH_CHACHA20_POLY1305_SHA256;
        pre16[9] = TlsCipherSuite.TLS_ECDHE_RSA_WITH_AES_128_CBC_SHA;
        pre16[10] = TlsCipherSuite.TLS_ECDHE_RSA_WITH_AES_256_CBC_SHA;
        pre16[11] = TlsCipherSuite.TLS_RSA_WITH_AES_128_GCM_SHA256;
        pre16[12] = TlsCipherSuite.TLS_RSA_WITH_AES_256_GCM_SHA384;
        pre16[13] = TlsCipherSuite.TLS_RSA_WITH_AES_128_CBC_SHA;
        pre16[14] = TlsCipherSuite.TLS_RSA_WITH_AES_256_CBC_SHA;
        pre16[15] = TlsCipherSuite.SSL_RSA_WITH_3DES_EDE_CBC_SHA;
        pre16[16] = TlsCipherSuite.TLS_ECDHE_ECDSA_WITH_AES_128_CBC_SHA;
        pre16[17] = TlsCipherSuite.TLS_ECDHE_ECDSA_WITH_AES_128_GCM_SHA256;
        pre16[18] = TlsCipherSuite.TLS_ECDHE_ECDSA_WITH_AES_256_CBC_SHA;
        pre16[19] = TlsCipherSuite.TLS_ECDHE_ECDSA_WITH_AES_256_GCM_SHA384;
        pre16[20] = TlsCipherSuite.TLS_ECDHE_ECDSA_WITH_AES_128_CBC_SHA256;
        pre16[21] = TlsCipherSuite.TLS_ECDHE_RSA_WITH_AES_128_CBC_SHA256;
        pre16[22] = TlsCipherSuite.TLS_ECDHE_ECDSA_WITH_AES_256_CBC_SHA384;
        pre16[23] = TlsCipherSuite.TLS_ECDHE_RSA_WITH_AES_256_CBC_SHA384;
        pre16[24] = TlsCipherSuite.TLS_DHE_RSA_WITH_AES_128_GCM_SHA256;
        pre16[25] = TlsCipherSuite.TLS_DHE_RSA_WITH_AES_256_GCM_SHA384;
        pre16[26] = TlsCipherSuite.TLS_DHE_RSA_WITH_AES_128_CBC_SHA;
        pre16[27] = TlsCipherSuite.TLS_DHE_RSA_WITH_AES_256_CBC_SHA;
        pre16[28] = TlsCipherSuite.TLS_DHE_RSA_WITH_AES_128_CBC_SHA256;
        pre16[29] = TlsCipherSuite.TLS_DHE_RSA_WITH_AES_256_CBC_SHA256;
        pre16[30] = TlsCipherSuite.TLS_DHE_DSS_WITH_AES_128_CBC_SHA;
        pre16[31] = TlsCipherSuite.TLS_DHE_DSS_WITH_AES_256_CBC_SHA;
        pre16[32] = TlsCipherSuite.TLS_RSA_WITH_AES_128_CBC_SHA256;
        pre16[33] = TlsCipherSuite.TLS_RSA_WITH_AES_256_CBC_SHA256;
        pre16[34] = TlsCipherSuite.TLS_ECDH_ECDSA_WITH_AES_128_CBC_SHA;
        pre16[35] = TlsCipherSuite.TLS_ECDH_ECDSA_WITH_AES_256_CBC_SHA;
        pre16[36] = TlsCipherSuite.TLS_ECDH_RSA_WITH_AES_128_CBC_SHA;
        pre16[37] = TlsCipherSuite.TLS_ECDH_RSA_WITH_AES_256_CBC_SHA;
        pre16[38] = TlsCipherSuite.SSL_RSA_WITH_RC4_128_SHA;
        pre16[39] = TlsCipherSuite.SSL_RSA_WITH_RC4_128_MD5;
        pre16[40] = TlsCipherSuite.TLS_ECDHE_ECDSA_WITH_RC4_128_SHA;
        pre16[41] = TlsCipherSuite.TLS_ECDHE_RSA_WITH_RC4_128_SHA;
        pre16[42] = TlsCipherSuite.TLS_ECDHE_RSA_WITH_AES_128_CBC_SHA;
        pre16[43] = TlsCipherSuite.TLS_ECDHE_RSA_WITH_AES_256_CBC_SHA;
        pre16[44] = TlsCipherSuite.TLS_RSA_WITH_AES_128_GCM_SHA256;
        pre16[45] = TlsCipherSuite.TLS_RSA_WITH_AES_256_GCM_SHA384;
        pre16[46] = TlsCipherSuite.TLS_EMPTY_RENEGOTIATION_INFO_SCSV;
        pre16[47] = TlsCipherSuite.TLS_FALLBACK_SCSV;
        pre16[48] = TlsCipherSuite.TLS_ECDHE_RSA_WITH_AES_128_GCM_SHA256;
        pre16[49] = TlsCipherSuite.TLS_ECDHE_RSA_WITH_AES_256_GCM_SHA384;

        final ConnectionSpecBuilder post16Builder = new ConnectionSpecBuilder(true);
        post16Builder.cipherSuites(post16);
        post16Builder.tlsVersions(TlsVersion.TLS_1_3, TlsVersion.TLS_1_2);
        post16Builder.supportsTlsExtensions = true;

        final ConnectionSpecBuilder oldBuilder = new ConnectionSpecBuilder(true);
        oldBuilder.cipherSuites(pre16);
        oldBuilder.tlsVersions(TlsVersion.TLS_1_3, TlsVersion.TLS_1_2);
        oldBuilder.supportsTlsExtensions = true;

        // Same suites as MODERN_TLS, but TLS 1.1 and 1.0 are also allowed, so its version list can
        // still overlap with sockets that enable only those older protocols.
        final ConnectionSpecBuilder pre16Builder = new ConnectionSpecBuilder(true);
        pre16Builder.cipherSuites(pre16);
        pre16Builder.tlsVersions(TlsVersion.TLS_1_3, TlsVersion.TLS_1_2, TlsVersion.TLS_1_1, TlsVersion.TLS_1_0);
        pre16Builder.supportsTlsExtensions = true;
        
        COMPATIBLE_TLS = new ConnectionSpec(pre16Builder);
        // MODERN_TLS: the long suite list with TLS 1.2 and 1.3 only.
        MODERN_TLS = new ConnectionSpec(oldBuilder);
        // A builder made with false yields the cleartext spec, which isCompatible always rejects.
        CLEARTEXT = new ConnectionSpec(new ConnectionSpecBuilder(false));
    }
    
    /**
     * Takes the four settings from the builder without checking them; a builder with tls false
     * still passes its lists through, and equals and hashCode then ignore them.
     */
    public ConnectionSpec(final ConnectionSpecBuilder builder) {
        this.tls = builder.tls;
        this.cipherSuites = builder.cipherSuites;
        this.tlsVersions = builder.tlsVersions;
        this.supportsTlsExtensions = builder.supportsTlsExtensions;
    }
    
    /**
     * Each non-null list is tested with IoUtils2.nonEmptyIntersection against the socket's enabled
     * values: versions with NATURAL_ORDER, suites with ORDER_BY_NAME. A false result from either
     * test rejects the socket, and a TLS spec whose lists are both null accepts any socket.
     */
    public final boolean isCompatible(final SSLSocket socket) {
        if (!this.tls) {
            return false;
        }
        if (this.tlsVersions != null && !IoUtils2.nonEmptyIntersection(IoUtils2.NATURAL_ORDER, this.tlsVersions, socket.getEnabledProtocols())) {
            return false;
        }
        if (this.cipherSuites != null && !IoUtils2.nonEmptyIntersection(TlsCipherSuite.ORDER_BY_NAME, this.cipherSuites, socket.getEnabledCipherSuites())) {
            return false;
        }
        return true;
    }
    
    @Override
    public final boolean equals(final java.lang.Object other) {
        // The type test runs before the identity test, and null fails it, so equals(null) returns
        // false.
        if (!(other instanceof ConnectionSpec)) {
            return false;
        }
        if (other == this) {
            return true;
        }
        final ConnectionSpec that = (ConnectionSpec)other;
        if (this.tls != that.tls) {
            return false;
        }
        // Arrays.equals compares in order, so the same suites in a different order make two specs
        // unequal.
        if (this.tls) {
            return Arrays.equals(this.cipherSuites, that.cipherSuites) && Arrays.equals(this.tlsVersions, that.tlsVersions) && this.supportsTlsExtensions == that.supportsTlsExtensions;
        }
        // Two cleartext specs are equal whatever their lists or extension flag hold.
        return true;
    }
    
    @Override
    public final int hashCode() {
        // 527 is 31 * 17, so a TLS spec folds the suites hash, the versions hash and a last term
        // of 0 (extensions on) or 1 (off) with multiplier 31. For example, suite hash 1, version
        // hash 2 and extensions on give 31 * (31 * 528 + 2) = 507470. Every cleartext spec hashes
        // to 17, which agrees with equals.
        int result = 17;
        if (this.tls) {
            result = 31 * (31 * (527 + Arrays.hashCode(this.cipherSuites)) + Arrays.hashCode(this.tlsVersions)) + (this.supportsTlsExtensions ? 0 : 1);
        }
        return result;
    }
    
    @Override
    public final java.lang.String toString() {
        // A null list prints as "[all enabled]". Entries are shown in the forms from
        // TlsCipherSuite.forJavaName and TlsVersion.forJavaName.
        if (!this.tls) {
            return "ConnectionSpec()";
        }
        // The output takes the form ConnectionSpec(cipherSuites=[...], tlsVersions=[...],
        // supportsTlsExtensions=true), with each stored name mapped into an unmodifiable list
        // whose toString supplies the brackets.
        final StringBuilder result = new StringBuilder("ConnectionSpec(cipherSuites=");
        List<TlsCipherSuite> cipherSuitesList;
        if (this.cipherSuites != null) {
            final List<TlsCipherSuite> xcipherSuitesList = new ArrayList<>(this.cipherSuites.length);
            final java.lang.String[] cipherSuitesList_a = this.cipherSuites;
            for (int cipherSuitesList_i = 0, length = cipherSuitesList_a.length; cipherSuitesList_i < length; ++cipherSuitesList_i) {
                final java.lang.String cipherSuite = cipherSuitesList_a[cipherSuitesList_i];
                xcipherSuitesList.add(TlsCipherSuite.forJavaName(cipherSuite));
            }
            cipherSuitesList = Collections.unmodifiableList(xcipherSuitesList);
        }
        else {
            cipherSuitesList = null;
        }
        // append returns its own receiver, so append2 is the same builder as result, and the later
        // appends fill result.
        final StringBuilder append2 = result.append((cipherSuitesList != null) ? cipherSuitesList.toString() : "[all enabled]").append(", tlsVersions=");
        List<TlsVersion> tlsVersionsList = null;
        if (this.tlsVersions != null) {
            final List<TlsVersion> xtlsVersionsList = new ArrayList<>(this.tlsVersions.length);
            int tlsVersionsList_i = 0;
            for (int length = this.tlsVersions.length; tlsVersionsList_i < length; ++tlsVersionsList_i) {
                xtlsVersionsList.add(TlsVersion.forJavaName(this.tlsVersions[tlsVersionsList_i]));
            }
            tlsVersionsList = Collections.unmodifiableList(xtlsVersionsList);
        }
        append2.append((tlsVersionsList != null) ? tlsVersionsList.toString() : "[all enabled]").append(", supportsTlsExtensions=").append(this.supportsTlsExtensions).append(")");
        return result.toString();
    }
}
