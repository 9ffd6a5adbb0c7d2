package libs;

/**
 * A Cast receiver's player state, as the "playerState" field of a MEDIA_STATUS message names it.
 */
public enum PlayerState {
    IDLE,
    BUFFERING,
    PLAYING,
    PAUSED
}
