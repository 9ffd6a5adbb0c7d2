package libs;

/** An OpenPGP secret subkey packet (tag 7): laid out as a secret key packet. */
public class SecretSubkeyPacket extends SecretKeyPacket {
    public SecretSubkeyPacket(ObjectStream in) {
        super(in);
    }
}
