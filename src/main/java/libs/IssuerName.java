/*
 * Certificate attribute that wraps an issuer distinguished name. It is built either from a DER
 * stream or from an existing Issuer. encode writes the name into a fresh DerEncoder and then
 * copies those bytes to the caller's encoder. get looks attributes up by name, case-insensitively.
 */
package libs;

import java.io.IOException;

import javax.security.auth.x500.X500Principal;

public final class IssuerName implements CertAttrSet {

    public Issuer dname;
    public X500Principal cachedPrincipal;

    public IssuerName(DerInputStream in) {
        this.dname = new Issuer(in);
    }

    public IssuerName(Issuer dname) {
        this.dname = dname;
    }

    @Override
    public final void encode(DerEncoder out) throws IOException {
        DerEncoder derEncoder = new DerEncoder();
        this.dname.encode(derEncoder);
        out.write(derEncoder.toByteArray());
    }

    @Override
    public final String getName() {
        return "issuer";
    }

    @Override
    public final String toString() {
        return dname == null ? "" : dname.toString();
    }

    public final Object get(String name) {
        if (name.equalsIgnoreCase("dname")) {
            return this.dname;
        }
        if (name.equalsIgnoreCase("x500principal")) {
            // The X500Principal is built on first request and reused afterwards; while dname is
            // null it stays null.
            if (cachedPrincipal == null && dname != null) {
                cachedPrincipal = dname.asX500Principal();
            }
            return cachedPrincipal;
        }
        // Any other name goes to ErrorThrower; the null return runs only if that call comes back.
        ErrorThrower.throwIoMessage("Attribute name not recognized by CertAttrSet:CertificateIssuerName.");
        return null;
    }
}
