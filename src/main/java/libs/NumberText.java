package libs;

/**
 * Numbers as resource qualifier text.
 */
public final class NumberText {

    private NumberText() {
    }

    /** The density qualifier of dpi after prefix: (420, "-") gives "-420dpi". */
    public static String joinWith(int dpi, String prefix) {
        return prefix + dpi + "dpi";
    }
}
