/*
 * Wraps the given StreamCipher in a PaddedBlockCipher and hands it, together with fixed converter,
 * palette and buffered-stream parts, to CipherEngine2; the second constructor also forwards an int
 * option.
 */
package libs;

public class StreamProcessor extends CipherEngine2
{
    public StreamProcessor(StreamCipher cipherMode)
    {
        super(new PolicyWrapper(new ConverterPair((byte) 7, false), new ColorPalette(new DefaultSource()), new BufferedStream(new DefaultSource()), new PaddedBlockCipher(cipherMode)));
    }

    public StreamProcessor(StreamCipher cipherMode, int option)
    {
        super(new PolicyWrapper(new ConverterPair((byte) 7, false), new ColorPalette(new DefaultSource()), new BufferedStream(new DefaultSource()), new PaddedBlockCipher(cipherMode)), option);
    }
}
