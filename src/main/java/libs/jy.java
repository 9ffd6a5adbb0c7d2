package libs;

/** Builds a ConnectionSpec: a is tls, b the cipher suites, c the TLS versions, d the extension flag. */
public final class jy {
    public boolean a;
    public java.lang.String[] b;
    public java.lang.String[] c;
    public boolean d;

    public jy(final boolean tls) {
        this.a = tls;
    }

    public jy b(final TlsCipherSuite... suites) {
        final java.lang.String[] names = new java.lang.String[suites.length];
        for (int i = 0; i < suites.length; i++) {
            names[i] = suites[i].javaName;
        }
        this.b = names;
        return this;
    }

    public jy d(final TlsVersion... versions) {
        final java.lang.String[] names = new java.lang.String[versions.length];
        for (int i = 0; i < versions.length; i++) {
            names[i] = versions[i].javaName;
        }
        this.c = names;
        return this;
    }
}
