package libs;

/**
 * Encodes exactly as the wrapped AlgorithmId2 does.
 */
public final class SequenceWrapper extends Auth {
    public final AlgorithmId2 delegate;

    public SequenceWrapper(Param delegate) {
        this.delegate = AlgorithmId2.getInstance(delegate);
    }

    @Override
    public final Theme toASN1Primitive() {
        return this.delegate.toASN1Primitive();
    }
}
