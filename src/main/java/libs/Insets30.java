package libs;

import android.view.WindowInsets;

/**
 * Insets builder for API 30 and later, which sets insets by type: the system window insets are
 * those of the system bars.
 */
public class Insets30 extends Insets29 {

    public Insets30() {
        super();
    }

    public Insets30(WindowInsetsCompat insets) {
        super(insets);
    }

    @Override
    public void setSystemWindowInsets(Rect2 insets) {
        platformBuilder.setInsets(WindowInsets.Type.systemBars(), insets.toPlatformInsets());
    }
}
