/*
 * Checked exception base that carries either a message or a wrapped cause.
 */
package libs;

public abstract class ServerException extends Exception
{
    public ServerException(String s)
    {
        super(s);
    }

    public ServerException(Exception parent)
    {
        super(parent);
    }
}
