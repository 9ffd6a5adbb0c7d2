package libs;

import android.content.Context;
import android.graphics.drawable.ShapeDrawable;
import android.view.animation.Animation;
import android.widget.ImageView;

/**
 * The round badge that a SlidingPanelHost pulls down, with its spinner inside. It lies on a
 * glowing oval (GlowOvalShape) whose glow spreads glowRadius beyond it. The panel's animations
 * report through animationListener, which may be swapped while one runs.
 */
public final class PanelContentView extends ImageView {
	public int glowRadius;
	public final ShapeDrawable background;
	public Animation.AnimationListener animationListener;

	public PanelContentView(Context context, int diameter, int color) {
		super(context);
		int glow = Math.max(1, diameter / 12);
		background = new ShapeDrawable(new GlowOvalShape(this, glow, diameter));
		background.getPaint().setColor(color);
		setPadding(glow, glow, glow, glow);
		setBackground(background);
	}

	public void setBackgroundColorValue(int color) {
		background.getPaint().setColor(color);
		invalidate();
	}

	@Override
	public void onAnimationStart() {
		super.onAnimationStart();
		if (animationListener != null) {
			animationListener.onAnimationStart(getAnimation());
		}
	}

	@Override
	public void onAnimationEnd() {
		super.onAnimationEnd();
		if (animationListener != null) {
			animationListener.onAnimationEnd(getAnimation());
		}
	}
}
