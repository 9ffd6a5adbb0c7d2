package libs;

import java.io.IOException;

/**
 * NDR data that can't be read as the type it should hold.
 */
public class DcerpcFaultException extends IOException {
	public DcerpcFaultException(String message) {
		super(message);
	}
}
