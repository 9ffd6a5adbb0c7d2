package libs;

/**
 * The repeat mode of a Cast receiver's queue, named as the receiver's JSON spells it.
 */
public enum RepeatMode {
    REPEAT_OFF,
    REPEAT_ALL,
    REPEAT_SINGLE,
    REPEAT_ALL_AND_SHUFFLE
}
