package libs;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import javax.net.ssl.SSLSocket;

/**
 * Lists the TLS versions and cipher suites a connection may use. A spec with tls false stands for
 * cleartext.
 */
public final class ConnectionSpec
{
    public final static ConnectionSpec CLEARTEXT;
    public final static ConnectionSpec COMPATIBLE_TLS;
    public final static ConnectionSpec MODERN_TLS;
    public final java.lang.String[] cipherSuites;
    public final java.lang.String[] tlsVersions;
    public final boolean supportsTlsExtensions;
    public final boolean tls;
    
    static {
        final rt[] post16 = {
            rt.Call, rt.Run, rt.Sync, rt.Item, rt.Link,
            rt.Node, rt.State, rt.Work, rt.Task
        };
        // The array length must equal the number of slots filled below. Any slot left unfilled
        // stays null.
        final rt[] pre16 = new rt[50];
        pre16[0] = rt.Call;
        pre16[1] = rt.Run;
        pre16[2] = rt.Sync;
        pre16[3] = rt.Item;
        pre16[4] = rt.Link;
        pre16[5] = rt.Node;
        pre16[6] = rt.State;
        pre16[7] = rt.Work;
        pre16[8] = rt.Task;
        pre16[9] = rt.List;
        pre16[10] = rt.Map;
        pre16[11] = rt.u;
        pre16[12] = rt.v;
        pre16[13] = rt.e;
        pre16[14] = rt.g;
        pre16[15] = rt.d;
        pre16[16] = rt.h;
        pre16[17] = rt.Item;
        pre16[18] = rt.Object;
        pre16[19] = rt.Node;
        pre16[20] = rt.String;
        pre16[21] = rt.j;
        pre16[22] = rt.i;
        pre16[23] = rt.q;
        pre16[24] = rt.p;
        pre16[25] = rt.n;
        pre16[26] = rt.k;
        pre16[27] = rt.x;
        pre16[28] = rt.z;
        pre16[29] = rt.w;
        pre16[30] = rt.y;
        pre16[31] = rt.View;
        pre16[32] = rt.Set;
        pre16[33] = rt.Intent;
        pre16[34] = rt.Data;
        pre16[35] = rt.Context;
        pre16[36] = rt.f;
        pre16[37] = rt.l;
        pre16[38] = rt.m;
        pre16[39] = rt.r;
        pre16[40] = rt.s;
        pre16[41] = rt.t;
        pre16[42] = rt.List;
        pre16[43] = rt.Map;
        pre16[44] = rt.u;
        pre16[45] = rt.v;
        pre16[46] = rt.Bundle;
        pre16[47] = rt.Result;
        pre16[48] = rt.Link;
        pre16[49] = rt.State;

        final jy post16Builder = new jy(true);
        post16Builder.b(post16);
        post16Builder.d(TlsVersion.TLS_1_3, TlsVersion.TLS_1_2);
        post16Builder.d = true;

        final jy oldBuilder = new jy(true);
        oldBuilder.b(pre16);
        oldBuilder.d(TlsVersion.TLS_1_3, TlsVersion.TLS_1_2);
        oldBuilder.d = true;

        // COMPATIBLE_TLS is built from this builder: the long suite list with TLS 1.0 through 1.3.
        final jy pre16Builder = new jy(true);
        pre16Builder.b(pre16);
        pre16Builder.d(TlsVersion.TLS_1_3, TlsVersion.TLS_1_2, TlsVersion.TLS_1_1, TlsVersion.TLS_1_0);
        pre16Builder.d = true;
        
        COMPATIBLE_TLS = new ConnectionSpec(pre16Builder);
        // MODERN_TLS: the long suite list with TLS 1.2 and 1.3 only.
        MODERN_TLS = new ConnectionSpec(oldBuilder);
        // The tls flag is false here. Suites and versions of such a spec are ignored by equals,
        // hashCode and toString.
        CLEARTEXT = new ConnectionSpec(new jy(false));
    }
    
    /**
     * The builder's arrays are kept as they are, with no copy made here.
     */
    public ConnectionSpec(final jy builder) {
        this.tls = builder.a;
        this.cipherSuites = builder.b;
        this.tlsVersions = builder.c;
        this.supportsTlsExtensions = builder.d;
    }
    
    /**
     * A cleartext spec never matches. A null version list or suite list skips that check, so null
     * means no restriction on that side.
     */
    public final boolean isCompatible(final SSLSocket socket) {
        if (!this.tls) {
            return false;
        }
        if (this.tlsVersions != null && !IoUtils2.nonEmptyIntersection(IoUtils2.NATURAL_ORDER, this.tlsVersions, socket.getEnabledProtocols())) {
            return false;
        }
        if (this.cipherSuites != null && !IoUtils2.nonEmptyIntersection(rt.b, this.cipherSuites, socket.getEnabledCipherSuites())) {
            return false;
        }
        return true;
    }
    
    @Override
    public final boolean equals(final java.lang.Object other) {
        // The instanceof test comes first, so null gives false.
        if (!(other instanceof ConnectionSpec)) {
            return false;
        }
        if (other == this) {
            return true;
        }
        final ConnectionSpec that = (ConnectionSpec)other;
        // Two cleartext specs are equal whatever their arrays hold.
        if (this.tls != that.tls) {
            return false;
        }
        if (this.tls) {
            return Arrays.equals(this.cipherSuites, that.cipherSuites) && Arrays.equals(this.tlsVersions, that.tlsVersions) && this.supportsTlsExtensions == that.supportsTlsExtensions;
        }
        return true;
    }
    
    @Override
    public final int hashCode() {
        // 527 is 17*31, so this is the usual 17/31 chaining over the fields. The extension flag
        // adds 0 when true and 1 when false. Non-TLS specs always hash to 17, which agrees with
        // equals.
        int result = 17;
        if (this.tls) {
            result = 31 * (31 * (527 + Arrays.hashCode(this.cipherSuites)) + Arrays.hashCode(this.tlsVersions)) + (this.supportsTlsExtensions ? 0 : 1);
        }
        return result;
    }
    
    @Override
    public final java.lang.String toString() {
        // A null list prints as "[all enabled]". Entries are shown in the forms from rt.a and
        // TlsVersion.forJavaName.
        if (!this.tls) {
            return "ConnectionSpec()";
        }
        final StringBuilder result = new StringBuilder("ConnectionSpec(cipherSuites=");
        List<rt> cipherSuitesList;
        if (this.cipherSuites != null) {
            final List<rt> xcipherSuitesList = new ArrayList<>(this.cipherSuites.length);
            final java.lang.String[] cipherSuitesList_a = this.cipherSuites;
            for (int cipherSuitesList_i = 0, length = cipherSuitesList_a.length; cipherSuitesList_i < length; ++cipherSuitesList_i) {
                final java.lang.String cipherSuite = cipherSuitesList_a[cipherSuitesList_i];
                xcipherSuitesList.add(rt.a(cipherSuite));
            }
            cipherSuitesList = Collections.unmodifiableList(xcipherSuitesList);
        }
        else {
            cipherSuitesList = null;
        }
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
