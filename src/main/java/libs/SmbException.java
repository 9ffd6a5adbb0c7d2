package libs;

/**
 * A failure of the SMB client that is not an I/O error of the connection.
 */
public class SmbException extends RuntimeException {
	public SmbException(String message) {
		super(message);
	}
}
