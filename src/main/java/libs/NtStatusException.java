/*
 * Exception that carries an NT status code, taken from a packet header or passed in. getMessage
 * prefixes the base message with the status name and the code as eight hex digits, so status 0x22
 * gives the name, then (0x00000022), then a colon and the message.
 */
package libs;

public final class NtStatusException extends WrappedException3 {
	public final long ntStatus;

	public NtStatusException(PacketHeader header, java.lang.String message)
	{
		super(message);
		this.ntStatus = header.status;
	}

   public NtStatusException(long status, java.lang.String message, Exception cause) {
      super(message, cause);
      this.ntStatus = status;
   }

   @Override
   public final java.lang.String getMessage() {
      long status = this.ntStatus;
      return java.lang.String.format("%s (0x%08x): %s", NtStatus.fromValue(status).name(), Long.valueOf(status), super.getMessage());
   }
}
