/*
 * BaseCipher preset over a BufferConfig-wrapped BlockEngine with fixed constructor arguments.
 */
package libs;

public class DefaultConfig4 extends BaseCipher
{
    public DefaultConfig4()
    {
        super(new BufferConfig(new BlockEngine()), 0, 0, 64, 8);
    }
}
