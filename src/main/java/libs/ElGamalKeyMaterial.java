package libs;

import java.io.IOException;
import java.io.OutputStream;

/** An OpenPGP ElGamal public key: prime p, generator g and public value y. */
public final class ElGamalKeyMaterial extends KeyMaterial {
    public final BigIntegerWrapper prime;
    public final BigIntegerWrapper generator;
    public final BigIntegerWrapper publicValue;

    public ElGamalKeyMaterial(ObjectStream in) {
        this.prime = readMpi(in);
        this.generator = readMpi(in);
        this.publicValue = readMpi(in);
    }

    @Override
    public void encode(OutputStream out) throws IOException {
        writeMpi(out, prime);
        writeMpi(out, generator);
        writeMpi(out, publicValue);
    }
}
