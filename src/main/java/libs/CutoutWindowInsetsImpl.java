/*
 * Window-insets implementation that adds display-cutout support on top of WindowInsetsCompatImpl:
 * it returns insets with the cutout consumed, wraps the platform cutout in a compat object, and
 * defines equality over the platform insets, the visible insets and two uiFlags bits.
 */
package libs;

import android.view.DisplayCutout;
import android.view.WindowInsets;

import java.util.Objects;

public class CutoutWindowInsetsImpl extends WindowInsetsCompatImpl {
    public CutoutWindowInsetsImpl(WindowInsetsCompat insetsCompat, WindowInsets windowInsets) {
        super(insetsCompat, windowInsets);
    }

    @Override
    public final WindowInsetsCompat getInsets() {
        // The null first argument means the result is built only from the platform insets after
        // consumeDisplayCutout, with no source compat object.
        return WindowInsetsCompat.wrap(null, this.platformInsets.consumeDisplayCutout());
    }

    @Override
    public final DisplayCutoutCompat getDisplayCutout() {
        DisplayCutout displayCutout = this.platformInsets.getDisplayCutout();
        // No cutout on the platform side gives null here instead of an empty wrapper.
        if (displayCutout == null) {
            return null;
        }
        return new DisplayCutoutCompat(displayCutout);
    }

    @Override
    public final boolean equals(java.lang.Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof CutoutWindowInsetsImpl)) {
            return false;
        }
        CutoutWindowInsetsImpl other = (CutoutWindowInsetsImpl) obj;
        if (!Objects.equals(this.platformInsets, other.platformInsets)) {
            return false;
        }
        // Mask 6 keeps only bits 2 and 4 of uiFlags, so flags differing in other bits still count
        // as equal.
        if (Objects.equals(this.visibleInsets, other.visibleInsets) && (this.uiFlags & 6) == (other.uiFlags & 6)) {
            return true;
        }
        return false;
    }

    @Override
    public final int hashCode() {
        // Hashing only platformInsets stays consistent with equals, since equal objects must
        // already have equal platformInsets.
        return this.platformInsets.hashCode();
    }
}
