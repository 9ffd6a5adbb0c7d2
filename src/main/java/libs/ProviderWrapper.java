package libs;

public class ProviderWrapper extends CipherBase2 {
   /**
    * Every instance gets the same fixed provider configuration.
    */
   public ProviderWrapper() {
      super(new ProviderConfig(new ProviderOptions((byte)1, false)));
   }
}
