/*
 * An EcIesCipher whose two constructors wrap the given StreamCipher as the last of four stages in
 * a new PolicyWrapper; the second constructor also passes chunkSize to the superclass.
 */
package libs;

public class BufferedCodec2 extends EcIesCipher {
    public BufferedCodec2(StreamCipher cipher) {
        super(new PolicyWrapper(
                new BasicStage((byte) 0),
                new ColorPalette(new DefaultSource()),
                new BufferedStream(new DefaultSource()),
                new PaddedBlockCipher(cipher)
        ));
    }

    public BufferedCodec2(StreamCipher cipher, int chunkSize) {
        super(new PolicyWrapper(
                new BasicStage((byte) 0),
                new ColorPalette(new DefaultSource()),
                new BufferedStream(new DefaultSource()),
                new PaddedBlockCipher(cipher)
        ), chunkSize);
    }
}
