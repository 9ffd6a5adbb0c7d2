/*
 * Passes BaseCipher a BufferConfig around CipherEngine(0), plus 128.
 */
package libs;

public class BufferedCipher extends BaseCipher {

    public BufferedCipher() {
        super(new BufferConfig(new CipherEngine((byte) 0)), 128);
    }

}
