/*
 * Holds three saturation, brightness and hue values per scheme, plus six shared preset instances
 * built at class load. Each preset starts from the constructor's defaults and overrides only some
 * entries; an entry not set keeps its default. The arrays are final but their contents can still
 * be changed, and because the presets are static, a change to one is seen by every user of it.
 */
package libs;

public final class ColorScheme {
    public static final ColorScheme DEFAULT = new ColorScheme();
    public static final ColorScheme PRESET_1;
    public static final ColorScheme PRESET_2;
    public static final ColorScheme PRESET_3;
    public static final ColorScheme PRESET_4;
    public static final ColorScheme PRESET_5;

    public final float[] saturations = new float[3];
    public final float[] brightnesses = new float[3];
    public final float[] hueValues = new float[3];

    static {
        // DEFAULT was already built by its field initializer before this block runs, so its arrays
        // can be changed here.
        DEFAULT.brightnesses[0] = 0.55f;
        DEFAULT.brightnesses[1] = 0.74f;
        DEFAULT.saturations[0] = 0.35f;
        DEFAULT.saturations[1] = 1f;

        PRESET_1 = new ColorScheme();
        PRESET_1.brightnesses[0] = 0.3f;
        PRESET_1.brightnesses[1] = 0.5f;
        PRESET_1.brightnesses[2] = 0.7f;
        PRESET_1.saturations[0] = 0.35f;
        PRESET_1.saturations[1] = 1f;

        // Example: PRESET_2 ends with brightnesses {0, 0.26, 0.45} and saturations {0.35, 1, 1},
        // since index 0 of brightness and index 2 of saturation keep their defaults.
        PRESET_2 = new ColorScheme();
        PRESET_2.brightnesses[1] = 0.26f;
        PRESET_2.brightnesses[2] = 0.45f;
        PRESET_2.saturations[0] = 0.35f;
        PRESET_2.saturations[1] = 1f;

        PRESET_3 = new ColorScheme();
        PRESET_3.brightnesses[0] = 0.55f;
        PRESET_3.brightnesses[1] = 0.74f;
        PRESET_3.saturations[1] = 0.3f;
        PRESET_3.saturations[2] = 0.4f;

        PRESET_4 = new ColorScheme();
        PRESET_4.brightnesses[0] = 0.3f;
        PRESET_4.brightnesses[1] = 0.5f;
        PRESET_4.brightnesses[2] = 0.7f;
        PRESET_4.saturations[1] = 0.3f;
        PRESET_4.saturations[2] = 0.4f;

        // PRESET_5 ends with brightnesses {0, 0.26, 0.45} and saturations {0, 0.3, 0.4}.
        PRESET_5 = new ColorScheme();
        PRESET_5.brightnesses[1] = 0.26f;
        PRESET_5.brightnesses[2] = 0.45f;
        PRESET_5.saturations[1] = 0.3f;
        PRESET_5.saturations[2] = 0.4f;
    }

    /**
     * Defaults that every preset starts from; hue is never overridden, so all schemes share {0.24,
     * 0.52, 0.24}.
     */
    public ColorScheme() {
        this.saturations[0] = 0.0f;
        this.saturations[1] = 0.5f;
        this.saturations[2] = 1.0f;
        this.brightnesses[0] = 0.0f;
        this.brightnesses[1] = 0.5f;
        this.brightnesses[2] = 1.0f;
        this.hueValues[0] = 0.24f;
        this.hueValues[1] = 0.52f;
        this.hueValues[2] = 0.24f;
    }
}
