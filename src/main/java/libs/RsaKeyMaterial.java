package libs;

/** An OpenPGP RSA public key: modulus n and exponent e. */
public final class RsaKeyMaterial implements Marker11 {
    public final ChildHelper modulus;
    public final ChildHelper exponent;

    public RsaKeyMaterial(ObjectStream in) {
        this.modulus = new ChildHelper(in);
        this.exponent = new ChildHelper(in);
    }

    @Override
    public void encode(DelegatingOutputStream out) {
        modulus.process(out);
        exponent.process(out);
    }
}
