package exceptions;
import java.io.IOException;
public class LoginIncorrectException extends IOException {
	public LoginIncorrectException() {
	}
	public LoginIncorrectException(String message) {
		super(message);
	}
}
