/*
 * Animation listener that copies the first property holder's current float into SliderState.value
 * and invalidates the view so it redraws.
 */
package libs;

public final class SliderListener implements ValueListener {
    public final android.view.View view;
    public final SliderState state;

    public SliderListener(android.view.View dialogHost, SliderState state) {
        this.view = dialogHost;
        this.state = state;
    }

    @Override
    public final void onAnimationUpdate(AnimatorHandle animator) {
        PropertyHolder[] holders = animator.values;
        // Requires at least one holder whose value is a Float; the unboxing needs a non-null
        // result.
        float value = (Float) (holders != null && holders.length > 0 ? holders[0].getValue() : null);
        this.state.value = value;
        this.view.invalidate();
    }

}
