package libs;

import android.view.animation.Animation;
import android.view.animation.Transformation;

/**
 * Animates the alpha of a {@link SlidingPanelHost} spinner from the given value up to 255.
 */
public final class FadeAnimation extends Animation {

    public final SlidingPanelHost host;
    public final int          targetAlpha;

    public FadeAnimation(final SlidingPanelHost panel, final int alpha) {
        host = panel;
        targetAlpha = alpha;
    }

    @Override
    public final void applyTransformation(final float progress, final Transformation transformation) {
        final PanelAnimator.State props = host.animator.state;
        // Linear from targetAlpha at progress 0 to 255 at 1; alpha 55 at progress 0.5 gives 155.
        props.alpha = (int)((255 - targetAlpha) * progress + targetAlpha);
    }
}
