/*
 * Builds a session from a new binary reader, a new binary writer and a zero byte.
 */
package libs;

public class DefaultSession extends BaseSession2 {
   public DefaultSession() {
      super(new BinaryReader(), new BinaryWriter(), (byte)0);
   }
}
