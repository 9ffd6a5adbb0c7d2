package exceptions;
import java.io.IOException;
public class NotExistsException extends IOException {
	public NotExistsException() {
	}
	public NotExistsException(String message) {
		super(message);
	}
}
