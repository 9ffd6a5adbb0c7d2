package libs;

public class CommandNotFoundException extends RuntimeException {
}
