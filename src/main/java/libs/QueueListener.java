package libs;

/**
 * A listener that a TaggedWrapper of kind 23 keeps in its set until removeListener drops it.
 */
public interface QueueListener {
}
