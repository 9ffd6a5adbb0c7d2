package libs;

public class CreateFailedException extends RuntimeException {
}
