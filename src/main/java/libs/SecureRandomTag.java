package libs;

/**
 * Marks a source of secure randomness handed to TaggedWrapper: the wrapper built from one is a
 * random generator over its own SecureRandom. Implementing it only adds the type.
 */
public interface SecureRandomTag {
}
