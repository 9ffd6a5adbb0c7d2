package libs;

import java.io.IOException;
import java.math.BigInteger;
import java.security.AlgorithmParametersSpi;
import java.security.spec.AlgorithmParameterSpec;
import java.security.spec.InvalidParameterSpecException;
import javax.crypto.spec.PBEParameterSpec;

/**
 * The PKCS12PBE AlgorithmParameters: salt and iteration count, DER-encoded as
 * SEQUENCE { salt OCTET STRING, iterations INTEGER }.
 */
public class Pkcs12PbeParameters extends AlgorithmParametersSpi {
    private byte[] salt;
    private int iterationCount;

    @Override
    protected void engineInit(AlgorithmParameterSpec paramSpec) throws InvalidParameterSpecException {
        if (!(paramSpec instanceof PBEParameterSpec)) {
            throw new InvalidParameterSpecException("PBEParameterSpec required to initialise a PKCS12 PBE parameters algorithm parameters object");
        }
        PBEParameterSpec spec = (PBEParameterSpec) paramSpec;
        this.salt = spec.getSalt();
        this.iterationCount = spec.getIterationCount();
    }

    @Override
    protected void engineInit(byte[] params) throws IOException {
        int[] pos = {0};
        if (readTag(params, pos, 0x30) != params.length - pos[0]) {
            throw new IOException("Not a valid PKCS12 PBE parameters encoding");
        }
        int saltLength = readTag(params, pos, 0x04);
        this.salt = java.util.Arrays.copyOfRange(params, pos[0], pos[0] + saltLength);
        pos[0] += saltLength;
        int intLength = readTag(params, pos, 0x02);
        this.iterationCount = new BigInteger(java.util.Arrays.copyOfRange(params, pos[0], pos[0] + intLength)).intValue();
    }

    @Override
    protected void engineInit(byte[] params, String format) throws IOException {
        if (format != null && !format.equals("ASN.1")) {
            throw new IOException("Unknown parameters format in PKCS12 PBE parameters object");
        }
        engineInit(params);
    }

    @Override
    protected <T extends AlgorithmParameterSpec> T engineGetParameterSpec(Class<T> paramSpec) throws InvalidParameterSpecException {
        if (paramSpec == PBEParameterSpec.class || paramSpec == AlgorithmParameterSpec.class) {
            return paramSpec.cast(new PBEParameterSpec(salt, iterationCount));
        }
        throw new InvalidParameterSpecException("unknown parameter spec passed to PKCS12 PBE parameters object.");
    }

    @Override
    protected byte[] engineGetEncoded() {
        byte[] count = BigInteger.valueOf(iterationCount).toByteArray();
        java.io.ByteArrayOutputStream body = new java.io.ByteArrayOutputStream();
        writeTag(body, 0x04, salt);
        writeTag(body, 0x02, count);
        java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
        writeTag(out, 0x30, body.toByteArray());
        return out.toByteArray();
    }

    @Override
    protected byte[] engineGetEncoded(String format) throws IOException {
        if (format != null && !format.equals("ASN.1")) {
            throw new IOException("Unknown parameters format in PKCS12 PBE parameters object");
        }
        return engineGetEncoded();
    }

    @Override
    protected String engineToString() {
        return "PKCS12 PBE Parameters";
    }

    /** Writes one DER element: the tag, the length (short or long form), the content octets. */
    static void writeTag(java.io.ByteArrayOutputStream out, int tag, byte[] contents) {
        out.write(tag);
        int length = contents.length;
        if (length < 128) {
            out.write(length);
        } else {
            int bytes = 0;
            for (int l = length; l != 0; l >>>= 8) {
                bytes++;
            }
            out.write(0x80 | bytes);
            for (int i = bytes - 1; i >= 0; i--) {
                out.write(length >>> (8 * i));
            }
        }
        out.write(contents, 0, length);
    }

    /** Checks the tag at pos, reads the definite length and leaves pos at the contents. */
    private static int readTag(byte[] in, int[] pos, int tag) throws IOException {
        if (pos[0] + 2 > in.length || (in[pos[0]] & 0xff) != tag) {
            throw new IOException("Not a valid PKCS12 PBE parameters encoding");
        }
        int length = in[pos[0] + 1] & 0xff;
        pos[0] += 2;
        if (length > 127) {
            int bytes = length & 0x7f;
            if (bytes == 0 || bytes > 4 || pos[0] + bytes > in.length) {
                throw new IOException("Not a valid PKCS12 PBE parameters encoding");
            }
            length = 0;
            for (int i = 0; i < bytes; i++) {
                length = (length << 8) | (in[pos[0]++] & 0xff);
            }
        }
        if (length < 0 || pos[0] + length > in.length) {
            throw new IOException("Not a valid PKCS12 PBE parameters encoding");
        }
        return length;
    }
}
