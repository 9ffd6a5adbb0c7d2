package libs;

/**
 * An OpenPGP EC public key (RFC 6637): the curve OID and the point, read by PublicKeyEncodingBase,
 * then for ECDH the KDF parameters (a length byte and the bytes).
 */
public final class EcKeyMaterial extends PublicKeyEncodingBase {
    public final byte[] kdfParams;

    public EcKeyMaterial(ObjectStream in, boolean ecdh) {
        super(in);
        if (ecdh) {
            int size = in.read();
            this.kdfParams = new byte[Math.max(size, 0)];
            in.readFully(kdfParams, 0, kdfParams.length);
        } else {
            this.kdfParams = null;
        }
    }

    @Override
    public void encode(DelegatingOutputStream out) {
        super.encode(out);
        if (kdfParams != null) {
            out.write(kdfParams.length);
            out.write(kdfParams, 0, kdfParams.length);
        }
    }
}
