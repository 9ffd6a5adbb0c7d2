/*
 * Provides base insets behaviour: the three insets getters return the wrapped object, the
 * rectangle getters return Rect2.EMPTY, the flags are false, the cutout is null and every setter
 * does nothing. DEFAULT is built once at class load by a builder chosen by the SDK level. equals
 * and hashCode compare only the results of the overridable getters.
 */
package libs;

import android.os.Build;
import android.view.View;

import java.util.Arrays;

public class InsetsHolder {

    public static final WindowInsetsCompat DEFAULT;

    static {
        final UpcaseTable builder;
        // The builder is chosen by SDK thresholds of 34, 30, 29 and 20, with UpcaseTable below 20.
        // For example, API 31 uses Insets30.
        if (Build.VERSION.SDK_INT >= 34) {
            builder = new ConfigBase();
        } else if (Build.VERSION.SDK_INT >= 30) {
            builder = new Insets30();
        } else if (Build.VERSION.SDK_INT >= 29) {
            builder = new Insets29();
        } else if (Build.VERSION.SDK_INT >= 20) {
            builder = new Insets20();
        } else {
            builder = new UpcaseTable();
        }
        // The built value passes through its impl's getInsets, getStableInsets and getRootInsets
        // in turn, and the last result is kept.
        DEFAULT = builder.build().impl.getInsets().impl.getStableInsets().impl.getRootInsets();
    }


    public final WindowInsetsCompat insets;


    public InsetsHolder(final WindowInsetsCompat windowInsetsCompat) {
        this.insets = windowInsetsCompat;
    }

    public WindowInsetsCompat getInsets() {
        return this.insets;
    }


    /**
     * In this class, getStableInsets and getRootInsets both return the same stored object as
     * getInsets.
     */
    public WindowInsetsCompat getStableInsets() {
        return this.insets;
    }


    public WindowInsetsCompat getRootInsets() {
        return this.insets;
    }


    public Rect2 getSystemInsets() {
        return Rect2.EMPTY;
    }

    public Rect2 getStableInsetsFull() {
        return Rect2.EMPTY;
    }

    public boolean isRound() {
        return false;
    }


    public boolean isVisible() {
        return false;
    }


    public void setInsets(final WindowInsetsCompat windowInsetsCompat) {
    }


    public void setSystemInsets(final Rect2 insets) {
    }


    public void setType(final int n) {
    }


    public void setStableInsets(final Rect2 stableInsets) {
    }


    public void reset() {
    }


    public DisplayCutoutCompat getDisplayCutout() {
        return null;
    }


    public void applyTo(final View view) {
    }


    @Override
    public boolean equals(final Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof InsetsHolder)) {
            return false;
        }
        final InsetsHolder insetsHolder = (InsetsHolder) o;
        // Compares through the getters rather than the insets field, so two base holders wrapping
        // different insets are equal.
        return this.isVisible() == insetsHolder.isVisible() && this.isRound() == insetsHolder.isRound() && java.util.Objects.equals(this.getStableInsetsFull(), insetsHolder.getStableInsetsFull()) && java.util.Objects.equals(this.getSystemInsets(), insetsHolder.getSystemInsets()) && java.util.Objects.equals(this.getDisplayCutout(), insetsHolder.getDisplayCutout());
    }

    @Override
    public int hashCode() {

        // Hashes the same five values that equals compares, so equal holders get equal hashes.
        final Object[] values = new Object[]{this.isVisible(), this.isRound(), this.getStableInsetsFull(), this.getSystemInsets(), this.getDisplayCutout()};

        return DeviceInfo.isKitKat() ? Arrays.hashCode(values) : Arrays.hashCode(values);
    }
}
