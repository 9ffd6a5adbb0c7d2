package libs;

/**
 * The two animator groups of one grid item: prepareAnimator hides it at once, and its end starts
 * inAnimator, which fades it in.
 */
public final class AnimatorPair {
    public final AnimatorGroup inAnimator;
    public final AnimatorGroup prepareAnimator;

    public AnimatorPair(AnimatorGroup inAnimator, AnimatorGroup prepareAnimator) {
        this.inAnimator = inAnimator;
        this.prepareAnimator = prepareAnimator;
    }
}
