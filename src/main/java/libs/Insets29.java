package libs;

import android.view.WindowInsets;

/**
 * Insets builder for API 29 and later, over the platform's WindowInsets.Builder.
 */
public class Insets29 extends UpcaseTable {

    public final WindowInsets.Builder platformBuilder;

    public Insets29() {
        this.platformBuilder = new WindowInsets.Builder();
    }

    public Insets29(WindowInsetsCompat insets) {
        super(insets);
        WindowInsets platform = insets.toWindowInsets();
        this.platformBuilder = platform != null ? new WindowInsets.Builder(platform) : new WindowInsets.Builder();
    }

    @Override
    public void setSystemWindowInsets(Rect2 insets) {
        platformBuilder.setSystemWindowInsets(insets.toPlatformInsets());
    }

    @Override
    public WindowInsetsCompat build() {
        return WindowInsetsCompat.wrap(null, platformBuilder.build());
    }
}
