package libs;

/**
 * Why a Cast media session went idle, as the receiver names it in MEDIA_STATUS.
 */
public enum IdleReason {
    CANCELLED, INTERRUPTED, FINISHED, ERROR
}
