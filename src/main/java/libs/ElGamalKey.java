package libs;

/** An ElGamal key: it carries the prime and generator of its group. */
public interface ElGamalKey {
    IntegerPairSpec getSpec();
}
