package libs;

public class AlternateEngine extends ComponentClient {
   public AlternateEngine() {
      // Each component gets its own DefaultSource instance; none is shared.
      super(new ClientComponents(new EcdhAgreement((byte)0), new DefaultAuth(new DefaultSource(), (byte)7), new BufferedStream(new DefaultSource())));
   }
}
