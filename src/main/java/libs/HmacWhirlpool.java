/*
 * Configures the base HMAC provider as HMACWHIRLPOOL with size 512.
 */
package libs;

public class HmacWhirlpool extends BaseHmacProvider {
   public HmacWhirlpool() {
      super("HMACWHIRLPOOL", 512, new SecureRandomParams());
   }
}
