package libs;

/**
 * A shell command name that no registered command matches.
 */
public class CommandNotFoundException extends RuntimeException {

    public CommandNotFoundException(String command) {
        super("Command not found: " + command);
    }
}
