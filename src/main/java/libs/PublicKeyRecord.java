package libs;

/** A public key as a PEM/DER file holds it: its algorithm and the key value. */
public final class PublicKeyRecord {
    public final AlgorithmId algorithm;
    public final BigIntegerPair key;

    public PublicKeyRecord(AlgorithmId algorithm, BigIntegerPair key) {
        this.algorithm = algorithm;
        this.key = key;
    }
}
