package libs;

/**
 * Stand-in for the skin-values codec. The built-in skins are kept in the code only in an encoded
 * form that hides them from a reader, and this project writes no decoder for it. So skin values
 * are written as their plain comma-separated text behind the "#" prefix and read back as they
 * are: a skin exported by this build imports again, while an encoded built-in skin yields no
 * values and the defaults stay in use.
 */
public abstract class SkinCodec {
    public static String encode(String values) {
        return values;
    }

    /**
     * The flag chose between the two encoded variants; plain text has only one form. Text with no
     * comma is not a plain list of the 100 skin slots, so it gives no values.
     */
    public static String decode(String text, boolean firstVariant) {
        String plain = text.startsWith("#") ? text.substring(1) : text;
        return plain.indexOf(',') >= 0 ? plain : "";
    }
}
