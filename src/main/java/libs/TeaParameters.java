package libs;

import java.io.IOException;
import java.security.AlgorithmParametersSpi;
import java.security.spec.AlgorithmParameterSpec;
import java.security.spec.InvalidParameterSpecException;
import javax.crypto.spec.IvParameterSpec;

/**
 * IV AlgorithmParameters (TEA, RIJNDAEL): the IV, encoded as a DER OCTET STRING ("ASN.1" or
 * default) or as the raw bytes ("RAW").
 */
public class TeaParameters extends AlgorithmParametersSpi {
    private byte[] iv;

    @Override
    protected void engineInit(AlgorithmParameterSpec paramSpec) throws InvalidParameterSpecException {
        if (!(paramSpec instanceof IvParameterSpec)) {
            throw new InvalidParameterSpecException("IvParameterSpec required to initialise a IV parameters algorithm parameters object");
        }
        this.iv = ((IvParameterSpec) paramSpec).getIV();
    }

    @Override
    protected void engineInit(byte[] params) throws IOException {
        // A DER OCTET STRING (tag 4, short length) is unwrapped; anything else is the IV itself.
        if (params.length % 8 != 0 && params.length > 2 && params[0] == 0x04 && (params[1] & 0xff) == params.length - 2) {
            this.iv = java.util.Arrays.copyOfRange(params, 2, params.length);
        } else {
            this.iv = params.clone();
        }
    }

    @Override
    protected void engineInit(byte[] params, String format) throws IOException {
        if (format == null || format.equals("RAW")) {
            this.iv = params.clone();
        } else if (format.equals("ASN.1")) {
            if (params.length < 2 || params[0] != 0x04 || (params[1] & 0xff) != params.length - 2) {
                throw new IOException("Not a valid IV encoding");
            }
            this.iv = java.util.Arrays.copyOfRange(params, 2, params.length);
        } else {
            throw new IOException("Unknown parameters format in IV parameters object");
        }
    }

    @Override
    protected <T extends AlgorithmParameterSpec> T engineGetParameterSpec(Class<T> paramSpec) throws InvalidParameterSpecException {
        if (paramSpec == IvParameterSpec.class || paramSpec == AlgorithmParameterSpec.class) {
            return paramSpec.cast(new IvParameterSpec(iv));
        }
        throw new InvalidParameterSpecException("unknown parameter spec passed to IV parameters object.");
    }

    @Override
    protected byte[] engineGetEncoded() {
        byte[] out = new byte[iv.length + 2];
        out[0] = 0x04;
        out[1] = (byte) iv.length;
        System.arraycopy(iv, 0, out, 2, iv.length);
        return out;
    }

    @Override
    protected byte[] engineGetEncoded(String format) throws IOException {
        if (format == null || format.equals("ASN.1")) {
            return engineGetEncoded();
        }
        if (format.equals("RAW")) {
            return iv.clone();
        }
        throw new IOException("Unknown parameters format in IV parameters object");
    }

    @Override
    protected String engineToString() {
        return "IV Parameters";
    }
}
