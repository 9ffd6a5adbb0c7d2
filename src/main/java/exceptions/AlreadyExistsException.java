package exceptions;

public class AlreadyExistsException extends java.io.IOException {
}
