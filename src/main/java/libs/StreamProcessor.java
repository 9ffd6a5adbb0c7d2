package libs;

/**
 * Both constructors build the same chain; the second also forwards option to RawView.
 */
public class StreamProcessor extends CipherEngine2
{
    public StreamProcessor(StreamCipher cipherMode)
    {
        super(new PolicyWrapper(new EncodingMode((byte) 0), new ByteWrapper(new DefaultSource(), (byte) 7), new BufferedStream(new DefaultSource()), new CipherArgs(cipherMode)));
    }

    public StreamProcessor(StreamCipher cipherMode, int option)
    {
        super(new PolicyWrapper(new EncodingMode((byte) 0), new ByteWrapper(new DefaultSource(), (byte) 7), new BufferedStream(new DefaultSource()), new CipherArgs(cipherMode)), option);
    }
}
