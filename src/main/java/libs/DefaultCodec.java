package libs;

public class DefaultCodec extends CipherEngine2 {

	/**
	 * Builds a fresh pipeline per instance; the two DefaultSource objects are separate instances.
	 */
	public DefaultCodec() {
		super(new CipherPipeline(new ConverterPair((byte) 7, false),
				new DefaultAuth(new DefaultSource(), (byte) 7),
				new BufferedStream(new DefaultSource())));
	}
}
