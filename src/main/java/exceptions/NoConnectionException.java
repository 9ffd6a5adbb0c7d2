package exceptions;
import java.io.IOException;
public class NoConnectionException extends IOException {
	public NoConnectionException() {
	}
	public NoConnectionException(String message) {
		super(message);
	}
}
