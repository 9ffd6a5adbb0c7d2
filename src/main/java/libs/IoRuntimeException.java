/*
 * Wraps an IOException as unchecked, keeping it in the public cause field.
 */
package libs;

import java.io.IOException;

public final class IoRuntimeException extends RuntimeException {

  public final IOException cause;

  public IoRuntimeException(IOException cause) {
    super(cause);
    this.cause = cause;
  }
}
