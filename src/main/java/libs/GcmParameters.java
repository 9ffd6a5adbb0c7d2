package libs;

/**
 * GCM cipher parameters: the key, the tag length in bits, the nonce and the
 * optional associated data that is authenticated before the message.
 */
public class GcmParameters implements Marker3 {
    public final AesKey key;
    public final int macSize;
    public final byte[] nonce;
    public final byte[] associatedText;

    public GcmParameters(AesKey key, int macSize, byte[] nonce, byte[] associatedText) {
        this.key = key;
        this.macSize = macSize;
        this.nonce = nonce;
        this.associatedText = associatedText;
    }
}
