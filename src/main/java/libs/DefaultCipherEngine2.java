/*
 * Creates a BaseSession2 with a new DefaultSource, a BinaryWriter and flag 1.
 */
package libs;

public class DefaultCipherEngine2
    extends BaseSession2
{

    public DefaultCipherEngine2()
    {
        super(new DefaultSource(), new BinaryWriter(), (byte) 1);
    }
}
