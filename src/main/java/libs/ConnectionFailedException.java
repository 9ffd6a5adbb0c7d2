package libs;

public class ConnectionFailedException extends RuntimeException {
}
