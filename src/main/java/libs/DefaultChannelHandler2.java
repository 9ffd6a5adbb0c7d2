/*
 * Session subclass whose BaseSession2 setup is fixed to a DefaultSerializer, a BinaryWriter and
 * flag 1.
 */
package libs;

public class DefaultChannelHandler2 extends BaseSession2 {
   public DefaultChannelHandler2() {
      super(new DefaultSerializer(), new BinaryWriter(), (byte)1);
   }
}
