package libs;

import android.view.DisplayCutout;

/**
 * The display cutout of a window's insets (API 28 and later); equal when the platform cutouts are.
 */
public final class DisplayCutoutCompat {

    public final DisplayCutout cutout;

    public DisplayCutoutCompat(DisplayCutout cutout) {
        this.cutout = cutout;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof DisplayCutoutCompat)) {
            return false;
        }
        return java.util.Objects.equals(cutout, ((DisplayCutoutCompat) o).cutout);
    }

    @Override
    public int hashCode() {
        return cutout == null ? 0 : cutout.hashCode();
    }
}
