package libs;

import android.graphics.Rect;
import android.view.WindowInsets;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;

/**
 * Insets builder for API levels 20 to 28, which replaces values on a copy of platform insets.
 */
public class Insets20 extends UpcaseTable {

    public WindowInsets platformInsets;

    public Insets20() {
        this.platformInsets = createEmpty();
    }

    public Insets20(WindowInsetsCompat insets) {
        super(insets);
        this.platformInsets = insets.toWindowInsets();
    }

    /**
     * Empty platform insets: the platform's CONSUMED instance, else a new one over an empty rect.
     * Both are hidden before API 29, so null when neither can be reached.
     */
    private static WindowInsets createEmpty() {
        try {
            Field field = WindowInsets.class.getDeclaredField("CONSUMED");
            Object consumed = field.get(null);
            if (consumed instanceof WindowInsets) {
                return new WindowInsets((WindowInsets) consumed);
            }
        } catch (ReflectiveOperationException | RuntimeException e) {
            // falls through to the constructor
        }
        try {
            Constructor<WindowInsets> constructor = WindowInsets.class.getConstructor(Rect.class);
            return constructor.newInstance(new Rect());
        } catch (ReflectiveOperationException | RuntimeException e) {
            return null;
        }
    }

    @Override
    public void setSystemWindowInsets(Rect2 insets) {
        if (platformInsets != null) {
            platformInsets = platformInsets.replaceSystemWindowInsets(insets.left, insets.top, insets.right, insets.bottom);
        }
    }

    @Override
    public WindowInsetsCompat build() {
        return WindowInsetsCompat.wrap(null, platformInsets);
    }
}
