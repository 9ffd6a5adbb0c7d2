package libs;

/**
 * Every instance is built the same way, with 128 fixed: SEED (CipherVariant kind 0) in CBC mode.
 */
public class BlockCipherWrapper extends BaseCipher
{
    public BlockCipherWrapper()
    {
        super(new BufferConfig(new CipherVariant((byte) 0)), 128);
    }
}
