package libs;

import android.graphics.Rect;
import android.view.View;
import android.view.WindowInsets;

/**
 * Insets holder over platform insets (API 20 and later): system window insets, roundness, the
 * root insets and the root view's visible insets.
 */
public class WindowInsetsImplBase extends InsetsHolder {

    public final WindowInsets platformInsets;
    public Rect2 systemInsets = null;
    public WindowInsetsCompat rootInsets;
    public Rect2 visibleInsets;
    public int uiFlags;

    public WindowInsetsImplBase(WindowInsetsCompat host, WindowInsets insets) {
        super(host);
        this.platformInsets = insets;
    }

    @Override
    public boolean isRound() {
        return platformInsets.isRound();
    }

    /** Built from the platform's system window insets on first call and cached. */
    @Override
    public final Rect2 getSystemInsets() {
        if (systemInsets == null) {
            systemInsets = Rect2.of(platformInsets.getSystemWindowInsetLeft(), platformInsets.getSystemWindowInsetTop(), platformInsets.getSystemWindowInsetRight(), platformInsets.getSystemWindowInsetBottom());
        }
        return systemInsets;
    }

    @Override
    public void setInsets(WindowInsetsCompat windowInsetsCompat) {
        this.rootInsets = windowInsetsCompat;
    }

    @Override
    public void setSystemInsets(Rect2 insets) {
        this.visibleInsets = insets;
    }

    @Override
    public void setType(int n) {
        this.uiFlags = n;
    }

    /** Takes the part of the root view that its window's visible display frame leaves out. */
    @Override
    public void applyTo(View view) {
        Rect frame = new Rect();
        view.getWindowVisibleDisplayFrame(frame);
        int[] location = new int[2];
        view.getLocationOnScreen(location);
        setSystemInsets(Rect2.of(Math.max(0, frame.left - location[0]), Math.max(0, frame.top - location[1]), Math.max(0, location[0] + view.getWidth() - frame.right), Math.max(0, location[1] + view.getHeight() - frame.bottom)));
    }

    @Override
    public boolean equals(Object o) {
        if (!super.equals(o)) {
            return false;
        }
        if (!(o instanceof WindowInsetsImplBase)) {
            return true;
        }
        WindowInsetsImplBase other = (WindowInsetsImplBase) o;
        return java.util.Objects.equals(visibleInsets, other.visibleInsets) && (uiFlags & 6) == (other.uiFlags & 6);
    }

    @Override
    public int hashCode() {
        return super.hashCode();
    }
}
