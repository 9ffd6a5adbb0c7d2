package libs;

/**
 * Color subclass built with selector byte 2, plus one shared logger named after the class.
 */
public final class TaggedColor extends Color {
    public static final Logger2 LOG = new Logger2(TaggedColor.class.getSimpleName());

    public TaggedColor() {
        super((byte) 2);
    }
}
