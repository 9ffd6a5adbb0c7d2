package libs;

/**
 * Both constructors build the same four-stage chain in the same order; the second also passes a
 * chunk size to the base.
 */
public class BufferedCodec2 extends CodecBase {
    public BufferedCodec2(CipherSpec cipher) {
        super(new CodecChain(
                new BasicStage((byte) 0),
                new DefaultAuth(new DefaultSource(), (byte) 7),
                new SourceStage(new DefaultSource()),
                new CipherStage(cipher)
        ));
    }

    public BufferedCodec2(CipherSpec cipher, int chunkSize) {
        super(new CodecChain(
                new BasicStage((byte) 0),
                new DefaultAuth(new DefaultSource(), (byte) 7),
                new SourceStage(new DefaultSource()),
                new CipherStage(cipher)
        ), chunkSize);
    }
}
