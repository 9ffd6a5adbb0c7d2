/*
 * RsaSignatureBase preset with Algorithms.DEFAULT, FieldBuffer(256) and a BinaryWriter-backed
 * WriterAdapter.
 */
package libs;

public class DefaultLruCache extends RsaSignatureBase
{
    public DefaultLruCache()
    {
        super(Algorithms.DEFAULT, new FieldBuffer(256), new WriterAdapter(new BinaryWriter()));
    }
}
