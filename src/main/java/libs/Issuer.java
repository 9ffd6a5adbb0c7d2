package libs;

import java.util.Collections;
import java.util.Map;

import javax.security.auth.x500.X500Principal;

/**
 * An X.500 distinguished name (certificate issuer or subject), held as its DER encoding.
 */
public final class Issuer {
    /** EMAIL is the PKCS#9 emailAddress attribute, which X500Principal does not name. */
    private static final Map<String, String> KEYWORDS = Collections.singletonMap("EMAIL", "1.2.840.113549.1.9.1");

    public final byte[] encoded;

    /** A name such as "CN=a,OU=b". */
    public Issuer(String name) {
        this.encoded = new X500Principal(name, KEYWORDS).getEncoded();
    }

    /** Reads the name's DER value from the stream. */
    public Issuer(DerInputStream in) {
        this.encoded = in.readBytes();
    }

    public void encode(DerEncoder out) {
        out.write(encoded, 0, encoded.length);
    }

    public X500Principal asX500Principal() {
        return new X500Principal(encoded);
    }

    /**
     * The number of unescaped double quotes in name from index from up to index to (exclusive). An
     * RDN splits at a '+' only while this count is not 1, that is outside a quoted value.
     */
    public static int countBackslashes(int from, int to, String name) {
        int count = 0;
        for (int i = from; i < to; i++) {
            if (name.charAt(i) == '"' && (i == from || name.charAt(i - 1) != '\\')) {
                count++;
            }
        }
        return count;
    }

    @Override
    public String toString() {
        return asX500Principal().getName(X500Principal.RFC2253);
    }
}
