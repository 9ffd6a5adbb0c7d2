package libs;

/**
 * The entry that RefLongPair pairs with a position; no member of it is used.
 */
public interface RefEntry {
}
