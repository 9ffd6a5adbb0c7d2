/*
 * Passes the name SHA-1 to ExchangeHash; an unavailable algorithm surfaces as
 * NoSuchAlgorithmException.
 */
package libs;

import java.security.NoSuchAlgorithmException;

public class Sha1Digest extends ExchangeHash {
   public Sha1Digest() throws NoSuchAlgorithmException {
      super("SHA-1");
   }
}
