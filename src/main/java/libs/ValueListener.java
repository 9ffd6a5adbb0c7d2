package libs;

/**
 * Told on every frame of a value animation, after the new values are computed.
 */
public interface ValueListener {
    void onAnimationUpdate(AnimatorHandle animator);
}
