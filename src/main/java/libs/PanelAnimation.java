package libs;

import android.view.animation.Animation;
import android.view.animation.Transformation;

/**
 * A SlidingPanelHost spinner animation; kind 4 shrinks the spinner away, as the refresh ends.
 */
public final class PanelAnimation extends Animation {
	public final SlidingPanelHost host;
	public final byte kind;

	public PanelAnimation(SlidingPanelHost host, byte kind) {
		this.host = host;
		this.kind = kind;
	}

	@Override
	protected void applyTransformation(float progress, Transformation transformation) {
		if (kind == 4) {
			host.content.setScaleX(1f - progress);
			host.content.setScaleY(1f - progress);
		}
	}
}
