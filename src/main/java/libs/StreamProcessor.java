package libs;

/**
 * Both constructors build the same chain; the second also forwards option to RawView.
 */
public class StreamProcessor extends RawView
{
    public StreamProcessor(CipherMode cipherMode)
    {
        super(new PolicyWrapper(new EncodingMode((byte) 0), new ByteWrapper(new PairSequence(), (byte) 7), new BufferedStream(new PairSequence()), new CipherArgs(cipherMode)));
    }

    public StreamProcessor(CipherMode cipherMode, int option)
    {
        super(new PolicyWrapper(new EncodingMode((byte) 0), new ByteWrapper(new PairSequence(), (byte) 7), new BufferedStream(new PairSequence()), new CipherArgs(cipherMode)), option);
    }
}
