/*
 * Supplies a CipherEngine2 wired to a fixed PolicyWrapper, palette and buffered-stream chain.
 */
package libs;

public class DefaultCodec extends CipherEngine2 {

	public DefaultCodec() {
		super(new PolicyWrapper(new ConverterPair((byte) 7, false),
				new ColorPalette(new DefaultSource()),
				new BufferedStream(new DefaultSource())));
	}
}
