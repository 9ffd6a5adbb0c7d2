package libs;

public class DefaultStreamCipher extends BaseClient {
   public DefaultStreamCipher() {
      DsBuffer buffer = new DsBuffer();
      DsBuffer innerBuffer = new DsBuffer();
      // The auth wraps its own buffer, not the one handed to super.
      SerializerWrapper wrappedBuffer = new SerializerWrapper(innerBuffer);
      DefaultAuth auth = new DefaultAuth(wrappedBuffer, (byte)4);
      DualModeCodec codec = new DualModeCodec((byte)12);
      super(buffer, auth, codec);
   }
}
