/*
 * RsaSignatureBase preset pairing the ripemd128 identifier and a Ripemd128Digest with a
 * BinaryWriter wrapped in a WriterAdapter.
 */
package libs;

public class DefaultSuiteProvider
        extends RsaSignatureBase {
    public DefaultSuiteProvider() {
        super(
                Algorithms.ripemd128,
                new Ripemd128Digest(),
                new WriterAdapter(
                        new BinaryWriter()));
    }
}
