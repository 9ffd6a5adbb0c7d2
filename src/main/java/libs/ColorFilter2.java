package libs;

/**
 * Decides which colors a palette may use. It turns down colors close to black or white, and the
 * red-orange hues of skin tones with high saturation.
 */
public final class ColorFilter2 {
	public final byte kind;

	public ColorFilter2(byte kind) {
		this.kind = kind;
	}

	/** hsl: hue 0..360, saturation and lightness 0..1. */
	public boolean accepts(float[] hsl) {
		return hsl[2] > 0.05f && hsl[2] < 0.95f
				&& !(hsl[0] >= 10f && hsl[0] <= 37f && hsl[1] <= 0.82f);
	}
}
