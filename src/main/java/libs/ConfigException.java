/*
 * Checked exception that carries only a message string.
 */
package libs;

public final class ConfigException extends Exception {
    public ConfigException(String message) {
        super(message);
    }
}
