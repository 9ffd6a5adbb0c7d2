package libs;

import java.io.IOException;
import java.io.OutputStream;

/**
 * An OpenPGP EC public key (RFC 6637): the curve OID without its DER tag and length, the point as
 * a multiprecision integer and, for ECDH, the KDF parameters (length byte, then the bytes).
 */
public final class EcKeyMaterial extends KeyMaterial {
    public final App curveOid;
    public final byte[] oidBytes;
    public final BigIntegerWrapper point;
    public final byte[] kdfParams;

    public EcKeyMaterial(ObjectStream in, boolean ecdh) {
        int length = in.read();
        if (length <= 0 || length == 255) {
            throw new PgpException("future extensions not yet implemented", null);
        }
        this.oidBytes = new byte[length];
        in.readFully(oidBytes, 0, length);
        byte[] der = new byte[length + 2];
        der[0] = 6;
        der[1] = (byte) length;
        System.arraycopy(oidBytes, 0, der, 2, length);
        this.curveOid = App.getInstance(der);
        this.point = readMpi(in);
        if (ecdh) {
            int size = in.read();
            this.kdfParams = new byte[Math.max(size, 0)];
            in.readFully(kdfParams, 0, kdfParams.length);
        } else {
            this.kdfParams = null;
        }
    }

    @Override
    public void encode(OutputStream out) throws IOException {
        out.write(oidBytes.length);
        out.write(oidBytes);
        writeMpi(out, point);
        if (kdfParams != null) {
            out.write(kdfParams.length);
            out.write(kdfParams);
        }
    }
}
