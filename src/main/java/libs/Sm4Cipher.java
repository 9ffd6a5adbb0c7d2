package libs;

/** The SM4 Cipher service ("Cipher.SM4"): BaseCipher over a fresh SM4 engine (Dispatcher kind 21). */
public class Sm4Cipher extends BaseCipher {
    public Sm4Cipher() {
        super(new Dispatcher((byte) 21));
    }
}
