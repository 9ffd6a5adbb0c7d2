package exceptions;
import java.io.IOException;
public class NotSupportedException extends IOException {
	public NotSupportedException() {
	}
	public NotSupportedException(String message) {
		super(message);
	}
}
