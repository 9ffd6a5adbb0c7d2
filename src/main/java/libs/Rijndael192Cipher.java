/*
 * A BaseHmacProvider set up with "Rijndael", 192 and a new SecureRandomParams.
 */
package libs;

public class Rijndael192Cipher
  extends BaseHmacProvider
{
  public Rijndael192Cipher()
  {
    super("Rijndael", 192, new SecureRandomParams());
  }
}
