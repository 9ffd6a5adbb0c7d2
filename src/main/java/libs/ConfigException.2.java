package libs;

/**
 * Checked exception that carries only a message.
 */
public final class ConfigException extends Exception {
    public ConfigException(String message) {
        super(message);
    }
}
