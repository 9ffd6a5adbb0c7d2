package libs;

/**
 * Base of TaggedColor, of a given kind (TaggedColor is kind 2); no member of it is used. It is not
 * android.graphics.Color, which the files of this package name in full or import by name.
 */
public class Color {
    public final byte kind;

    public Color(byte kind) {
        this.kind = kind;
    }
}
