package libs;

/**
 * Builds window insets; this base, for API levels below 20, can change nothing and hands back the
 * insets it started from. Insets20, Insets29, Insets30 and ConfigBase (API 34) build over platform insets.
 */
public class UpcaseTable {

    public final WindowInsetsCompat insets;

    public UpcaseTable() {
        this(new WindowInsetsCompat());
    }

    public UpcaseTable(WindowInsetsCompat insets) {
        this.insets = insets;
    }

    public void setSystemWindowInsets(Rect2 insets) {
    }

    public WindowInsetsCompat build() {
        return insets;
    }
}
