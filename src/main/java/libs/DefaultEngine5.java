package libs;

public class DefaultEngine5 extends BaseClient {
   public DefaultEngine5() {
      // Two separate DefaultSerializer instances; one is wrapped for DefaultAuth.
      super(new DefaultSerializer(), new DefaultAuth(new SerializerWrapper(new DefaultSerializer()), (byte)2));
   }
}
