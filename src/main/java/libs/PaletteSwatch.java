package libs;

/**
 * One color of a generated palette: the color and how many pixels of the image it stands for.
 */
public final class PaletteSwatch {
	public final int rgb;
	public final int population;
	private float[] hsl;

	public PaletteSwatch(int rgb, int population) {
		this.rgb = rgb;
		this.population = population;
	}

	/** Hue (0..360), saturation and lightness (0..1) of the color, in a new array each call. */
	public float[] getHsl() {
		if (hsl == null) {
			hsl = new float[3];
			ColorMath.rgbToHsl(android.graphics.Color.red(rgb), android.graphics.Color.green(rgb),
					android.graphics.Color.blue(rgb), hsl);
		}
		return hsl.clone();
	}
}
