package libs;

/** The Rijndael block cipher (128-bit blocks; SimpleCipher, "Cipher.RIJNDAEL"). */
public final class RijndaelEngine extends BcBlockEngine {
    public RijndaelEngine() {
        super(new org.bouncycastle.crypto.engines.RijndaelEngine());
    }
}
