/*
 * Parses the given sequence as an AlgorithmId2 and encodes by handing off to it unchanged.
 */
package libs;

public final class SequenceWrapper extends Asn1Object {
    public final AlgorithmId2 delegate;

    public SequenceWrapper(Param delegate) {
        this.delegate = AlgorithmId2.read(delegate);
    }

    @Override
    public final Theme toPrimitive() {
        return this.delegate.toPrimitive();
    }
}
