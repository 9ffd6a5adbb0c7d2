/*
 * An IOException for storage write failures, with constructors that build fixed messages from a
 * code, a size limit, or a given text and cause.
 */
package libs;

import java.io.IOException;

public final class StorageErrorException extends IOException {
   
   /**
    * Creates the exception with no message.
    */
   public StorageErrorException(final boolean dummy, boolean any) {}
   
   /**
    * Codes 5, 6 and 2 give their own messages. Every other code gives the final message.
    */
   public StorageErrorException(final byte errorCode) {
      super((errorCode == 5) ? "read-only"
            : (errorCode == 6) ? "The file system is flagged as read-only. No modifications allowed."
                  : (errorCode == 2) ? "directory is full"
                        : "CodedOutputStream was writing to a flat byte array and ran out of space.");
   }
   
   public StorageErrorException(final String message, final Exception e) {
      super(message, e);
   }

   /**
    * The argument is not used. The message always states the fixed limit of 2097152 bytes.
    */
   public StorageErrorException(final int i) {
      super("directory would grow beyond "
            + 2097152 + " bytes");
   }

   public StorageErrorException(final String format) {
      super(format);
   }
}
