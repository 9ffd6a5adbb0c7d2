/*
 * A StreamProcessor preset with a BufferConfig around DefaultCipher and the value 8.
 */
package libs;

public class BlockCipherAdapter extends StreamProcessor {
    public BlockCipherAdapter() {
        super(new BufferConfig(new DefaultCipher()), 8);
    }
}
