package libs;

/** A private key as a PEM/DER file holds it: its algorithm and the key value. */
public final class PrivateKeyRecord {
    public final AlgorithmId algorithm;
    public final RsaPrivateKey key;

    public PrivateKeyRecord(AlgorithmId algorithm, RsaPrivateKey key) {
        this.algorithm = algorithm;
        this.key = key;
    }
}
