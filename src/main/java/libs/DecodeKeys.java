package libs;

/**
 * The keys of the decode {@link Options} that ImageUtils fills (sample size, hardware bitmaps,
 * scaling), and the two scalings it picks between: DEFAULT fits the image into the wanted size,
 * NONE keeps the decoded size.
 */
public final class DecodeKeys {
    public static final Option DEFAULT = new Option(null, "ScaleFit");
    public static final Option NONE = new Option(null, "ScaleNone");

    public static final Option decodeMode = new Option(Integer.valueOf(1), "SampleSize");
    public static final Option preferHardware = new Option(Boolean.FALSE, "PreferHardware");
    public static final Option scaleOption = new Option(DEFAULT, "Scale");
}
