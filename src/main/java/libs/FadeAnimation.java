package libs;

import android.view.animation.Animation;
import android.view.animation.Transformation;

/**
 * Animates the alpha of a {@link SlidingPanel} from the given value up to 255.
 */
public final class FadeAnimation extends Animation {

    public final SlidingPanel host;
    public final int          targetAlpha;

    public FadeAnimation(final SlidingPanel panel, final int alpha) {
        host = panel;
        targetAlpha = alpha;
    }

    @Override
    public final void applyTransformation(final float progress, final Transformation transformation) {
        final ViewProperties props = host.properties;
        // Linear from targetAlpha at progress 0 to 255 at 1; alpha 55 at progress 0.5 gives 155.
        props.drawable.alpha = (int)((255 - targetAlpha) * progress + targetAlpha);
    }
}
