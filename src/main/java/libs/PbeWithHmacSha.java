/*
 * PbeKeyFactory configured under the name PBEwithHmacSHA with fixed constructor arguments.
 */
package libs;

public class PbeWithHmacSha extends PbeKeyFactory {
  public PbeWithHmacSha() {
    super("PBEwithHmacSHA", null, false, 2, 1, 160, 0);
  }
}
