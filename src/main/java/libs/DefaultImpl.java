package libs;

/**
 * The shared instance that DefaultHolder.DEFAULT holds; no member of it is used.
 */
public class DefaultImpl {
}
