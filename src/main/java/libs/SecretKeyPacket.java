package libs;

/**
 * An OpenPGP secret key packet (tag 5, RFC 4880 section 5.5.3): the public key body, then the
 * string-to-key usage and the (possibly encrypted) secret fields, kept as they are.
 */
public class SecretKeyPacket {
    public final PubKeyPacket body;
    public final int s2kUsage;
    public final byte[] secretData;

    public SecretKeyPacket(ObjectStream in) {
        this.body = new PubKeyPacket(in);
        this.s2kUsage = in.read();
        java.io.ByteArrayOutputStream rest = new java.io.ByteArrayOutputStream();
        byte[] buffer = new byte[1024];
        int n;
        while ((n = in.read(buffer, 0, buffer.length)) > 0) {
            rest.write(buffer, 0, n);
        }
        this.secretData = rest.toByteArray();
    }
}
