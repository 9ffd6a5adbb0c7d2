/*
 * An unchecked exception for crypto failures whose constructors each pass their arguments
 * unchanged to the matching RuntimeException constructor.
 */
package com.android.org.conscrypt;

public class CryptoRuntimeException extends RuntimeException {
   public CryptoRuntimeException() {
   }

   public CryptoRuntimeException(String message) {
      super(message);
   }

   public CryptoRuntimeException(String message, Throwable cause) {
      super(message, cause);
   }

   public CryptoRuntimeException(Throwable cause) {
      super(cause);
   }

   /**
    * Lets a caller turn off suppressed exceptions and stack trace capture, as RuntimeException
    * allows.
    */
   public CryptoRuntimeException(String message, Throwable cause, boolean enableSuppression, boolean writableStackTrace) {
      super(message, cause, enableSuppression, writableStackTrace);
   }
}
