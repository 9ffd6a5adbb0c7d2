package libs;

public class DefaultCipherSetup extends BaseClient {
   /**
    * Preset with the default algorithm id and a FieldBuffer of 224.
    */
   public DefaultCipherSetup() {
      super(Algorithms.sha512_224, new FieldBuffer(224), new EngineAdapter(new BinaryWriter()));
   }
}
