package libs;

import android.os.Build;
import android.view.View;
import android.view.WindowInsets;

/**
 * A window's insets; the work is done by the holder in impl, chosen by API level.
 */
public class WindowInsetsCompat {

    public final InsetsHolder impl;

    /** Insets with no platform data: everything empty. */
    public WindowInsetsCompat() {
        this.impl = new InsetsHolder(this);
    }

    public WindowInsetsCompat(WindowInsets insets) {
        int sdkInt = Build.VERSION.SDK_INT;
        if (sdkInt >= 29) {
            this.impl = new WindowInsetsWrapper(this, insets);
        } else if (sdkInt >= 28) {
            this.impl = new CutoutWindowInsetsImpl(this, insets);
        } else if (sdkInt >= 21) {
            this.impl = new WindowInsetsCompatImpl(this, insets);
        } else if (sdkInt >= 20) {
            this.impl = new WindowInsetsImplBase(this, insets);
        } else {
            this.impl = new InsetsHolder(this);
        }
    }

    /**
     * Wraps platform insets. With an attached view, the root insets and the root view's visible
     * insets are copied in too.
     */
    public static WindowInsetsCompat wrap(View view, WindowInsets insets) {
        if (insets == null) {
            return new WindowInsetsCompat();
        }
        WindowInsetsCompat result = new WindowInsetsCompat(insets);
        if (view != null && view.isAttachedToWindow()) {
            result.impl.setInsets(WindowInsetsUtil.computeWindowInsets(view));
            result.impl.applyTo(view.getRootView());
        }
        return result;
    }

    /** The platform insets, or null when these insets hold none. */
    public WindowInsets toWindowInsets() {
        if (impl instanceof WindowInsetsImplBase) {
            return ((WindowInsetsImplBase) impl).platformInsets;
        }
        return null;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof WindowInsetsCompat)) {
            return false;
        }
        return impl.equals(((WindowInsetsCompat) o).impl);
    }

    @Override
    public int hashCode() {
        return impl.hashCode();
    }
}
