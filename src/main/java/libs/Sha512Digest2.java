/*
 * An ExchangeHash set up with the SHA-512 algorithm name; construction can throw
 * NoSuchAlgorithmException.
 */
package libs;

import java.security.NoSuchAlgorithmException;

public class Sha512Digest2 extends ExchangeHash {

    public Sha512Digest2() throws NoSuchAlgorithmException {
        super("SHA-512");
    }
}
