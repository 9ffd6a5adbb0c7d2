package libs;

/**
 * The certificate's "algorithmID" field: the algorithm that signs it.
 */
public final class AlgorithmIdField implements CertAttrSet {
    public final X509AlgorithmId algorithm;

    public AlgorithmIdField(X509AlgorithmId algorithm) {
        this.algorithm = algorithm;
    }

    @Override
    public void encode(DerEncoder out) {
        algorithm.encode(out);
    }

    @Override
    public String getName() {
        return "algorithmID";
    }
}
