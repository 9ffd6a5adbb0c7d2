package libs;

/**
 * Keeps a Media3 reference and passes a zero byte to the superclass.
 */
public final class ChiWrapper extends FieldElement {
	public final Media3 media;

	public ChiWrapper(final Media3 media) {
		super((byte) 0);
		this.media = media;
	}
}
