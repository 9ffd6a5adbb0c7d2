/*
 * Names the HMACKECCAK512 provider, passing 512 and SecureRandomParams to the base.
 */
package libs;

public class HmacKeccak512Mac extends BaseHmacProvider {

  public HmacKeccak512Mac() {
    super("HMACKECCAK512",  512, new SecureRandomParams());
  }
}
