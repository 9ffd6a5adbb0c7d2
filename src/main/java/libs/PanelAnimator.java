package libs;

import android.animation.ValueAnimator;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;
import android.view.animation.LinearInterpolator;

/**
 * The spinner of a SlidingPanelHost: an arc drawn in the colors of the scheme, one after the
 * other. While pulled, the arc grows with the pull (setArc); started, it turns and its length
 * swings until stopped. state holds what is drawn: alpha, colors, the arc's ends and turn.
 */
public final class PanelAnimator extends Drawable implements Animatable {
	/** What the spinner draws. */
	public static final class State {
		public int alpha = 255;
		public int[] colors = {0xff000000};
		public int colorIndex;
		/** Start and end of the arc, in turns (0..1). */
		public float start;
		public float end;
		/** Turn of the whole arc, in turns. */
		public float rotation;
		public float strokeWidth;
	}

	public final State state = new State();
	final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	final RectF bounds = new RectF();
	final ValueAnimator animator;

	public PanelAnimator(float strokeWidth) {
		state.strokeWidth = strokeWidth;
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeCap(Paint.Cap.SQUARE);
		animator = ValueAnimator.ofFloat(0f, 1f);
		animator.setDuration(1332L);
		animator.setRepeatCount(ValueAnimator.INFINITE);
		animator.setRepeatMode(ValueAnimator.RESTART);
		animator.setInterpolator(new LinearInterpolator());
		animator.addUpdateListener(a -> {
			float t = (float) a.getAnimatedValue();
			// The arc swings between a short and a long one while it turns; each swing ends in the
			// next color.
			float swing = t < 0.5f ? t * 2f : (1f - t) * 2f;
			state.start = t * 0.75f;
			state.end = state.start + 0.05f + 0.7f * swing;
			invalidateSelf();
		});
		animator.addListener(new android.animation.AnimatorListenerAdapter() {
			@Override
			public void onAnimationRepeat(android.animation.Animator a) {
				state.colorIndex = (state.colorIndex + 1) % state.colors.length;
				state.rotation = (state.rotation + 0.25f) % 1f;
			}
		});
	}

	public void setColors(int... colors) {
		if (colors != null && colors.length > 0) {
			state.colors = colors;
			state.colorIndex = 0;
			invalidateSelf();
		}
	}

	/** The arc from start to end (in turns) turned by rotation, as a pull shows it. */
	public void setArc(float start, float end, float rotation) {
		state.start = start;
		state.end = end;
		state.rotation = rotation;
		invalidateSelf();
	}

	@Override
	public void draw(Canvas canvas) {
		Rect b = getBounds();
		float inset = state.strokeWidth / 2f + Math.min(b.width(), b.height()) * 0.25f;
		bounds.set(b.left + inset, b.top + inset, b.right - inset, b.bottom - inset);
		paint.setStrokeWidth(state.strokeWidth);
		paint.setColor(state.colors[state.colorIndex % state.colors.length]);
		paint.setAlpha(state.alpha);
		float startAngle = (state.start + state.rotation) * 360f;
		float sweep = (state.end - state.start) * 360f;
		if (sweep != 0f) {
			canvas.drawArc(bounds, startAngle, sweep, false, paint);
		}
	}

	@Override
	public void setAlpha(int alpha) {
		state.alpha = alpha;
		invalidateSelf();
	}

	@Override
	public int getAlpha() {
		return state.alpha;
	}

	@Override
	public void setColorFilter(ColorFilter filter) {
		paint.setColorFilter(filter);
		invalidateSelf();
	}

	@Override
	public int getOpacity() {
		return PixelFormat.TRANSLUCENT;
	}

	@Override
	public void start() {
		animator.cancel();
		state.colorIndex = 0;
		animator.start();
	}

	@Override
	public void stop() {
		animator.cancel();
		state.start = 0f;
		state.end = 0f;
		state.rotation = 0f;
		invalidateSelf();
	}

	@Override
	public boolean isRunning() {
		return animator.isRunning();
	}
}
