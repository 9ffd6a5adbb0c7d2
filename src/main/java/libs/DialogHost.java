package libs;

import android.content.Context;
import android.view.View;
import android.view.animation.Interpolator;

/**
 * A view that slides between two values: showSlider animates a SliderState from one value to
 * another, redrawing the view on every step (SliderListener). UiTask2 kind 6 slides it from
 * namespace to max with the step interpolator.
 */
public class DialogHost extends View {
    public float namespace;
    public float max;
    public Interpolator step;
    public AnimatorHandle slider;

    public DialogHost(Context context) {
        super(context);
    }

    /** Starts the slide, cancelling one still running; a null interpolator means linear timing. */
    public final void showSlider(float from, float to, long duration, Interpolator interpolator, SliderState state, StateCallback listener) {
        if (slider != null) {
            slider.cancel();
        }
        AnimatorHandle animator = new AnimatorHandle();
        animator.setFloatValues(from, to);
        animator.setDuration(duration);
        animator.setInterpolator(interpolator);
        animator.addListener(new SliderListener(this, state));
        if (listener != null) {
            animator.addListener(listener);
        }
        slider = animator;
        animator.start();
    }
}
