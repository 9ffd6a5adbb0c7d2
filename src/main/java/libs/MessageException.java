/*
 * Server error that carries only a text message.
 */
package libs;

public final class MessageException extends ServerException {
   public MessageException(java.lang.String message) {
      super(message);
   }
}
