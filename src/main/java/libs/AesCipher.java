/*
 * Hands the base cipher an AES engine, wrapped in block and mode wrappers, with size 128.
 */
package libs;

public class AesCipher extends BaseCipher
{
    public AesCipher()
    {
        super(new ModeWrapper(new BlockCipherWrapper2(new AesEngine(), 128)), 128);
    }
}
