package libs;

/** An OpenPGP public subkey packet (tag 14): the body of a public key packet. */
public class SubkeyPacket extends PubKeyPacket {
    public SubkeyPacket(ObjectStream in) {
        super(in);
    }
}
