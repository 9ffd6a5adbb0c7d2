package libs;

public class DefaultEngine5 extends BaseClient {
   public DefaultEngine5() {
      // Two separate DefaultSerializer3 instances; one is wrapped for DefaultAuth.
      super(new DefaultSerializer3(), new DefaultAuth(new SerializerAdapter(new DefaultSerializer3()), (byte)2));
   }
}
