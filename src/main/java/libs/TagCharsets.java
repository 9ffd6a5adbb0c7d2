package libs;

import java.nio.charset.Charset;

/** The charset of the text that an ID3 tag stores in its Latin-1 slots. */
public final class TagCharsets {
    public static final Charset DEFAULT = Charset.forName("ISO-8859-1");

    private TagCharsets() {
    }

    /** The charset of that name, or fallback when the name is unknown. */
    public static Charset lookup(String name, Charset fallback) {
        try {
            return Charset.forName(name.trim());
        } catch (Exception e) {
            return fallback;
        }
    }
}
