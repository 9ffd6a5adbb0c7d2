/*
 * Builds a CipherBase2 backed by a new CipherEngine instance.
 */
package libs;

public class DefaultEngine3 extends CipherBase2
{
    public DefaultEngine3()
    {
        super(new CipherEngine());
    }
}
