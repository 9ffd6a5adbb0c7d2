/*
 * Builds a BaseClient from two new DsBuffer instances, a DefaultAuth with byte tag 4 and a
 * DualModeCodec with byte tag 12.
 */
package libs;

public class DefaultStreamCipher extends BaseClient {
   public DefaultStreamCipher() {
      super(new DsBuffer(), new DefaultAuth(new SerializerWrapper(new DsBuffer()), (byte)4), new DualModeCodec((byte)12));
   }
}
