/*
 * Builds its base with a CMac wrapping a TaggedWrapper.
 */
package libs;

public class ProviderWrapper extends CipherBase2 {
   public ProviderWrapper() {
      super(new CMac(new TaggedWrapper((byte)1, false)));
   }
}
