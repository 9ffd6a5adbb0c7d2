/*
 * Checked exception that carries a message and no cause.
 */
package libs;

public final class LibraryException4 extends Exception
{

    public LibraryException4(java.lang.String message)
    {
        super(message);
    }
}
