/*
 * A BaseCipher configured with a BufferConfig wrapping Init built from the byte 25.
 */
package libs;

public class HmCipherDefault extends BaseCipher {

    public HmCipherDefault() {
        super(new BufferConfig(new Init((byte) 25)));
    }
}
