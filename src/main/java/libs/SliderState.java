package libs;

/**
 * Animated state of a slider view: the value of a single slide, or the primary and secondary
 * positions when two ranges move together. Animator listeners write it, the view draws from it.
 */
public final class SliderState {
    public float value;
    public float primary;
    public float secondary;
}
