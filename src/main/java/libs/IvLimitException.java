/*
 * Runtime exception raised when data under a single IV would pass 2^70 bytes.
 */
package libs;

public final class IvLimitException extends BaseRuntimeException {
  public IvLimitException() {
    super("2^70 byte limit per IV would be exceeded; Change IV");
  }
}
