/*
 * Checked exception for reading an attribute bits field that is not present; the default message
 * tells callers to check hasAttributeBits() first.
 */
package libs;

public final class AttributeBitsUnavailableException extends Exception {

   public AttributeBitsUnavailableException() {
      super("Attribute bits field is not available. Did you check hasAttributeBits()?" + "");
   }

   public AttributeBitsUnavailableException(String message) {
      super(message);
   }
}
