package libs;

public class DefaultKeyAgreementSpec extends BaseClient {
   public DefaultKeyAgreementSpec() {
      Transformer transformer = new Transformer();
      BinaryWriter writer = new BinaryWriter();
      // The writer is wrapped before super receives it with the shared default spec.
      BinaryWrapper wrapper = new BinaryWrapper(writer);
      super(Constants.DEFAULT_SPEC, transformer, wrapper);
   }
}
