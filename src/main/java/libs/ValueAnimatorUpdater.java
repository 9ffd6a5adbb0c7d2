/*
 * On each animation frame, takes the animated fraction from the first property holder. It blends
 * the two start and end pairs linearly, stores the results in state.primary and state.secondary,
 * and invalidates the view so it redraws.
 */
package libs;

public final class ValueAnimatorUpdater implements ValueListener {

  public final android.view.View view;
  public final SliderState state;
  public final float startA;
  public final float endA;
  public final float startB;
  public final float endB;

  public ValueAnimatorUpdater(android.view.View view, SliderState state, float startA, float endA, float startB, float endB) {
    this.view = view;
    this.state = state;
    this.startA = startA;
    this.endA = endA;
    this.startB = startB;
    this.endB = endB;
  }

  @Override // ValueListener
  public final void onAnimationUpdate(AnimatorHandle finalAnimator) {
	  PropertyHolder[] holder = finalAnimator.values;
	  // The animator must carry at least one holder with a Float value; otherwise unboxing null
	  // throws NullPointerException.
	  float floatValue = (Float) (holder != null && holder.length > 0 ? holder[0].getValue() : null);

    // interpolate both ranges linearly by the animated fraction
    float rangeA = 1.0f - floatValue; 
    // Example: with startA 0, endA 100 and a fraction of 0.25, primary becomes 0 * 0.75 + 100 *
    // 0.25 = 25.
    float startA0 = (startA * rangeA);
    float finalA = (startA0 + (endA * floatValue));
    state.primary = finalA;
    float rangeB = (1.0f - floatValue) * startB;
    float finalB = rangeB + (endB * floatValue);
    state.secondary = finalB;
    view.invalidate();
  }
}
