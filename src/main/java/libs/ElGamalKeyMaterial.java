package libs;

/** An OpenPGP ElGamal public key: prime p, generator g and public value y. */
public final class ElGamalKeyMaterial implements Marker11 {
    public final ChildHelper prime;
    public final ChildHelper generator;
    public final ChildHelper publicValue;

    public ElGamalKeyMaterial(ObjectStream in) {
        this.prime = new ChildHelper(in);
        this.generator = new ChildHelper(in);
        this.publicValue = new ChildHelper(in);
    }

    @Override
    public void encode(DelegatingOutputStream out) {
        prime.process(out);
        generator.process(out);
        publicValue.process(out);
    }
}
