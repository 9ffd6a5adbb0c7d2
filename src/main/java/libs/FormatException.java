package libs;

public class FormatException extends RuntimeException {
}
