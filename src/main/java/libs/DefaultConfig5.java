/*
 * A BaseList preset built from a Num holding byte 1, and 0.
 */
package libs;

public class DefaultConfig5 extends BaseList
{
    public DefaultConfig5()
    {
        super(new Num((byte) 1), 0);
    }
}
