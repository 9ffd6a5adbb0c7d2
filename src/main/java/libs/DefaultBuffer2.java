/*
 * Cipher over CipherEngine, wrapped by CipherBuffer and ModeWrapper, size 128.
 */
package libs;

public class DefaultBuffer2 extends BaseCipher {
    public DefaultBuffer2() {
        super(new ModeWrapper(new CipherBuffer(new CipherEngine(), 128)), 128);
    }
}
