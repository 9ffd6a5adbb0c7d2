package libs;

/**
 * Represents playback state.
 */
public enum PlaybackState2 {
    /**
     * No content loaded.
     */
    IDLE,
    /**
     * Content loading or buffering.
     */
    BUFFERING,
    /**
     * Content is playing.
     */
    PLAYING,
    /**
     * Content is paused.
     */
    PAUSED,
    /**
     * Loading new content.
     */
    LOADING
}
