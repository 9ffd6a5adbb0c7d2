package libs;

/**
 * The value that LazyValueHolder makes once and keeps; no member of it is used.
 */
public interface HeldValue {
}
