package libs;

/** Builds a ConnectionSpec: tls, the cipher suites, the TLS versions and the extension flag. */
public final class ConnectionSpecBuilder {
    public boolean tls;
    public java.lang.String[] cipherSuites;
    public java.lang.String[] tlsVersions;
    public boolean supportsTlsExtensions;

    public ConnectionSpecBuilder(final boolean tls) {
        this.tls = tls;
    }

    public ConnectionSpecBuilder cipherSuites(final TlsCipherSuite... suites) {
        final java.lang.String[] names = new java.lang.String[suites.length];
        for (int i = 0; i < suites.length; i++) {
            names[i] = suites[i].javaName;
        }
        this.cipherSuites = names;
        return this;
    }

    public ConnectionSpecBuilder tlsVersions(final TlsVersion... versions) {
        final java.lang.String[] names = new java.lang.String[versions.length];
        for (int i = 0; i < versions.length; i++) {
            names[i] = versions[i].javaName;
        }
        this.tlsVersions = names;
        return this;
    }
}
