package libs;

public class WrappedRecordPolicy extends CipherEngine2 {
   public WrappedRecordPolicy() {
      super(new PolicyWrapper(new ConverterPair((byte)7, false), new DefaultAuth(new DefaultSource(), (byte)7), new BufferedStream(new DefaultSource())));
   }
}
