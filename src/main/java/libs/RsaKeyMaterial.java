package libs;

import java.io.IOException;
import java.io.OutputStream;

/** An OpenPGP RSA public key: modulus n and exponent e. */
public final class RsaKeyMaterial extends KeyMaterial {
    public final BigIntegerWrapper modulus;
    public final BigIntegerWrapper exponent;

    public RsaKeyMaterial(ObjectStream in) {
        this.modulus = readMpi(in);
        this.exponent = readMpi(in);
    }

    @Override
    public void encode(OutputStream out) throws IOException {
        writeMpi(out, modulus);
        writeMpi(out, exponent);
    }
}
