package libs;

import java.io.IOException;
import java.io.OutputStream;

/** An OpenPGP DSA public key: prime p, group order q, generator g and public value y. */
public final class DsaKeyMaterial extends KeyMaterial {
    public final BigIntegerWrapper prime;
    public final BigIntegerWrapper order;
    public final BigIntegerWrapper generator;
    public final BigIntegerWrapper publicValue;

    public DsaKeyMaterial(ObjectStream in) {
        this.prime = readMpi(in);
        this.order = readMpi(in);
        this.generator = readMpi(in);
        this.publicValue = readMpi(in);
    }

    @Override
    public void encode(OutputStream out) throws IOException {
        writeMpi(out, prime);
        writeMpi(out, order);
        writeMpi(out, generator);
        writeMpi(out, publicValue);
    }
}
