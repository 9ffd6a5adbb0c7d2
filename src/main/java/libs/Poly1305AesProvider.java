/*
 * Provider registered as Poly1305-AES with size 256 and a key generator spec.
 */
package libs;

public class Poly1305AesProvider extends BaseHmacProvider
{
    public Poly1305AesProvider()
    {
        super("Poly1305-AES", 256, new KeyGeneratorSpec((byte) 1));
    }
}
