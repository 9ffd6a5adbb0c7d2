/*
 * Builds a CipherBase2 over a BufferedStream-wrapped RipeMd256Digest.
 */
package libs;

public class DefaultStore extends CipherBase2
{
    public DefaultStore()
    {
        super((Digest4) new BufferedStream(new RipeMd256Digest()));
    }
}
