package libs;

/**
 * A volume's configuration could not be used (corrupt key or salt data, a key the cipher
 * refuses): the message, or the exception behind it.
 */
public final class ConfigException2 extends ServerException
{
    public ConfigException2(String message)
    {
        super(message);
    }

    public ConfigException2(Exception cause)
    {
        super(cause);
    }
}
