package libs;

/**
 * Every instance is built the same way, with 128 fixed.
 */
public class BlockCipherWrapper extends BaseCipher
{
    public BlockCipherWrapper()
    {
        super(new BlockCipher2(new BlockEngine((byte) 0)), 128);
    }
}
