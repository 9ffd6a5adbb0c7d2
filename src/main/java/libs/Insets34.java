package libs;

/**
 * Insets builder for API 34 and later; the members that are called work as on API 30.
 */
public class Insets34 extends Insets30 {

    public Insets34() {
        super();
    }

    public Insets34(WindowInsetsCompat insets) {
        super(insets);
    }
}
