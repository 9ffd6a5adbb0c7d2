package libs;

/**
 * A message that breaks its protocol: a playlist that can't be read, or a channel request the
 * server refuses (MessageHandler answers it with code 3).
 */
public class ProtocolException2 extends Exception {
   public ProtocolException2(String message) {
      super(message);
   }
}
